package com.lorbefen.android.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.DragEvent
import android.view.HapticFeedbackConstants
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.lorbefen.android.App
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SystemInfo
import com.lorbefen.android.ui.SalonMainActivity

import java.text.NumberFormat
import java.util.Calendar
import java.util.Currency
import java.util.Locale
import java.util.regex.Pattern

fun spToPx(sp: Int, context: Context): Int {
    val r = context.resources
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), r.displayMetrics).toInt()
}


fun highlightText(targetTextView: TextView, wholeString: String, filterString: String, colorRes: Int) {
    val spannableString = SpannableStringBuilder(wholeString)
    // LITERAL makes filterString match as plain text, so characters like "." or "(" need no
    // escaping. Every occurrence is coloured, each with its own span.
    val p = Pattern.compile(filterString, Pattern.LITERAL)
    val m = p.matcher(wholeString)
    while (m.find()) {
        val span = ForegroundColorSpan(
            ContextCompat.getColor(targetTextView.context, colorRes)
        )
        spannableString.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    targetTextView.text = spannableString
}

fun getStringByName(context: Context, name: String?): String {
    val r = context.resources
    val resId = r.getIdentifier(name, "string", context.packageName)
    val str = r.getString(resId)
    return str
}

fun r.f.a.f_2.toCalendar(): Calendar {
    val cal = Calendar.getInstance()
    cal.resetTimeFields()
    cal.timeZone
    // Calendar months are zero-based, hence the minus one on g0().
    cal.set(l0(), g0() - 1, Y())
    return cal
}

fun tintToolbar(toolbar: Toolbar?, primaryColor: Int?, iconColor: Int, activity: AppCompatActivity) {
    if (toolbar == null) return

    if (primaryColor != null && !SalonMainActivity.inTwoPaneMode(activity)) {
        toolbar.setBackgroundColor(primaryColor)
    }

    // Assumes the toolbar's first child is a ConstraintLayout; any other layout throws
    // ClassCastException.
    val constraintLayout = toolbar.getChildAt(0) as ConstraintLayout

    if (primaryColor != null) toolbar.setTitleTextColor(ensureContrastColor(iconColor, primaryColor))
    if (primaryColor != null) toolbar.setSubtitleTextColor(ensureContrastColor(iconColor, primaryColor))
    // With a primary colour the icon colour is adjusted for contrast and replaces the drawable
    // colour (SRC_ATOP); without one it multiplies over the existing colour.
    val colorFilter = if (primaryColor != null)
        PorterDuffColorFilter(ensureContrastColor(iconColor, primaryColor), PorterDuff.Mode.SRC_ATOP)
    else
        PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
    for (viewIndex in 0 until constraintLayout.childCount) {
        val currentView = constraintLayout.getChildAt(viewIndex)
        // description of the child view; built but not logged
        val viewDescription = "view: $viewIndex ${currentView.javaClass}"

        if (currentView is ImageButton) {
            currentView.drawable.setColorFilter(colorFilter)
        }

        // ImageButton extends ImageView, so image buttons receive the filter from both checks.
        if (currentView is ImageView) {
            currentView.drawable.setColorFilter(colorFilter)
        }

        if (currentView is ActionMenuView) {
            for (menuItemIndex in 0 until currentView.childCount) {
                val currentMenuItem = currentView.getChildAt(menuItemIndex)
                if (currentMenuItem is ActionMenuItemView) {
                    val menuItemDescription = "view (actionmenuitemviwe): $viewIndex"
                    val compoundDrawables = currentMenuItem.compoundDrawables
                    for (drawableIndex in compoundDrawables.indices) {
                        if (compoundDrawables[drawableIndex] != null) {
                            val i = drawableIndex
                            currentMenuItem.post {
                                // Reads compoundDrawables again inside the post, after layout, so
                                // the filter lands on the drawable set at that point; the index is
                                // captured in i so each posted block tints its own slot.
                                currentMenuItem.compoundDrawables[i].setColorFilter(colorFilter)
                            }
                        }
                    }
                }
            }
        }
    }
    var overflowIcon = toolbar.overflowIcon
    if (overflowIcon != null) {
        // Wrapped and mutated so the tint does not spread to other users of the same shared
        // drawable.
        overflowIcon = DrawableCompat.wrap(overflowIcon)
        DrawableCompat.setTint(overflowIcon.mutate(), iconColor)
        overflowIcon.setColorFilter(colorFilter)
        toolbar.overflowIcon = overflowIcon
    }
}

fun getSystemInfo(activity: AppCompatActivity): SystemInfo {

    val currentApiVersion = Build.VERSION.SDK_INT

    val s = SystemInfo()

    s.manufacturer_value = Build.MANUFACTURER
    s.brand_value = Build.BRAND
    s.model_value = Build.MODEL
    s.board_value = Build.BOARD
    s.hardware_value = Build.HARDWARE
    s.screenResolution_value = "${getScreenWidth(activity)} * ${getScreenHeight(activity)} Pixels"
    s.bootLoader_value = Build.BOOTLOADER


    s.user_value = Build.USER
    s.host_value = Build.HOST

    s.version = Build.VERSION.RELEASE
    s.versionName = ""
    s.API_level = currentApiVersion.toString() + ""
    s.build_ID = Build.ID
    s.build_Time = Build.TIME.toString() + ""
    s.fingerprint = Build.FINGERPRINT


    for (field in Build.VERSION_CODES::class.java.fields) {
        val fieldName = field.name
        // Stays -1 when the read fails, which never equals a real API level, so a failed field is
        // skipped.
        var fieldValue = -1

        try {
            // VERSION_CODES fields are static, so the receiver object is ignored; a field whose
            // value equals SDK_INT names the release, and the last such field in reflection order
            // wins.
            fieldValue = field.getInt(Any())
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        if (fieldValue == currentApiVersion) {
            s.versionName = fieldName
        }
    }

    LogUtils.logger.log("-----------------------------------------------------------")
    LogUtils.logger.log("getSystemInfo ()")
    LogUtils.logger.log("Manufacturer_value \t${s.manufacturer_value}")
    LogUtils.logger.log("Brand_value \t${s.brand_value}")
    LogUtils.logger.log("Model_value \t${s.model_value}")
    LogUtils.logger.log("Board_value \t${s.board_value}")
    LogUtils.logger.log("Hardware_value \t${s.hardware_value}")
    LogUtils.logger.log("BootLoader_value \t${s.bootLoader_value}")

    LogUtils.logger.log("User_value \t${s.user_value}")
    LogUtils.logger.log("Host_value \t${s.host_value}")

    LogUtils.logger.log("Version \t${s.versionName} (${s.version})")
    LogUtils.logger.log("API_level \t${s.API_level}")
    LogUtils.logger.log("Build_ID \t${s.build_ID}")
    LogUtils.logger.log("Build_Time \t${s.build_Time}")
    LogUtils.logger.log("Fingerprint \t${s.fingerprint}")

    LogUtils.logger.log("-----------------------------------------------------------")

    return s
}

fun formatFileTimestamp(timestamp: Double): String {
    return TimestampFormatter().formatTimestamp(timestamp, "yyyy_MM_dd_HH_mm_ss")
}

fun scaleDpToPx(dp: Float, context: Context): Float {
    // Truncates toward zero before converting, so 1.7dp is treated as 1dp.
    return dpToPx(dp.toInt(), context).toFloat()
}

fun getDateTimePattern(activity: AppCompatActivity): String {
    if (DateFormat.is24HourFormat(activity)) {
        return "yyyy.MM.d. EEE H:mm"
    } else {
        return "yyyy.MM.d. EEE a h:mm"
    }
}

fun formatDateTimeDashed(timestamp: Double): String {
    return TimestampFormatter().formatTimestamp(timestamp, "yyyy-MM-dd H:mm")
}

fun formatCurrency(amount: Double): String {

    val locale = Locale("ko", "KR")
    val salon = getCurrentSalon()
    var fmt = NumberFormat.getCurrencyInstance()
    // An empty or null salon currency falls back to the default locale's currency;
    // Currency.getInstance throws for an unknown code.
    val currencyCode = if (salon.currency_code.isNullOrEmpty()) Currency.getInstance(Locale.getDefault())
        .currencyCode else salon.currency_code

    var currency = Currency.getInstance(currencyCode)
    fmt.currency = currency

    // Uses the currency's own decimal count, e.g. 2 for USD and 0 for KRW, so amounts show the
    // expected number of decimals.
    fmt.minimumFractionDigits = currency.defaultFractionDigits
    var formatted = fmt.format(amount)

    // For won shown to a Korean-language device, the symbol is dropped and "원" appended, e.g.
    // "₩15,000" becomes "15,000원".
    if (currency.symbol == "₩" && getDeviceLanguageCode2() == "ko") {
        formatted = formatted.replace("₩".toRegex(), "") + "원"
    }
    return formatted
}

fun getLongDateTimePattern(activity: AppCompatActivity, omitSeconds: Boolean = false): String {
    if (DateFormat.is24HourFormat(activity)) {
        return "yyyy.MMM.d. EEEE H:mm"
    } else {
        return "yyyy.MMM.d. EEEE a h:mm"
    }

}

fun Double.formatDateWithPattern(format: String): String {
    return TimestampFormatter().formatTimestamp(this, format)
}

fun getLocaleFromString(language_country: String)
        : Locale {
    val locale = Locale("ko", "KR")
    // An empty string falls back to ko_KR; any other input must contain an underscore, since "ko"
    // alone splits to one part and parts[1] throws ArrayIndexOutOfBounds. The local locale is not
    // used.
    val parts =
        if (language_country != "") language_country.split("_".toRegex()).dropLastWhile({ it.isEmpty() })
            .toTypedArray() else listOf("ko", "KR").toTypedArray()


    return Locale(parts[0], parts[1])
}

fun applyGrayscaleFilter(view: ImageView, filterType: Int?, filterColor: Int?) {


    if (filterType == null || filterColor == null) {


        val matrix = ColorMatrix()
        // Saturation 0 turns the image fully grey when no filter type or colour is given.
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)
        view.colorFilter = filter
    } else {

        // Each colour row mixes all three channels at about 0.3 with an alpha term, giving a
        // near-grey tone; alpha passes through unchanged.
        val tempColorMatrix = floatArrayOf(
            0.32f, 0.32f, 0.31f, 0.26f, 0f,
            0.3f, 0.31f, 0.3f, 0.26f, 0f,
            0.3f, 0.3f, 0.31f, 0.26f, 0f,
            0f, 0f, 0f, 1f, 0f
        )
        val finalColorMatrix = ColorMatrix()
        finalColorMatrix.set(tempColorMatrix)

        val filter = ColorMatrixColorFilter(finalColorMatrix)
        // the hue rotation matrix is built but not combined into the filter
        val hueMatrix = ColorMatrix()
        hueMatrix.setRotate(0, 182f)
        view.colorFilter = filter


    }
}

/**
 * Never returns null; a missing salon yields a new empty Salon, so callers read defaults rather
 * than crash.
 */
fun getCurrentSalon(): Salon =
    App.getApp().salon ?: run {
        LogUtils.logger.log("CURRENTSALON() : NULL")
        Salon()
    }

fun getDropPoint(item: View, event: DragEvent): Point {
    val rect = Rect()
    item.getGlobalVisibleRect(rect)
    // Event coordinates are relative to item, so adding the visible rect's top-left gives screen
    // coordinates, rounded to whole pixels.
    return Point(rect.left + Math.round(event.x), rect.top + Math.round(event.y))
}

fun performHapticClick(view: View) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
}

/**
 * Walks up through every parent View, turning off clipping on each ViewGroup, so a child can draw
 * beyond its parents' bounds; stops at a view with no parent.
 */
fun disableClipChildren(v: View) {
    if (v.parent == null) {
        return
    }
    if (v is ViewGroup) {
        v.clipChildren = false
    }
    if (v.parent is View) {
        disableClipChildren(v.parent as View)
    }
}

fun hasSoftKeysWithResources(resources: Resources, context: Context): Boolean {
    return hasSoftKeys(context)
}

fun hasSoftKeys(c: Context): Boolean {
    var hasSWKey = true
    val widthDP: Int
    val heightDP: Int

    if (Build.VERSION.SDK_INT >= 17) {
        val display = r.a.a.g_2.a(c)
            .defaultDisplay
        val realDisplayMetrics = DisplayMetrics()
        display.getRealMetrics(realDisplayMetrics)
        val realHeightPixels = realDisplayMetrics.heightPixels
        val realWidthPixels = realDisplayMetrics.widthPixels
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        heightDP = displayMetrics.heightPixels
        widthDP = displayMetrics.widthPixels
        // Real metrics include the navigation bar and plain metrics exclude it, so any gap in
        // either dimension is taken as on-screen keys. Both values are pixels despite the DP
        // names.
        hasSWKey = realWidthPixels - widthDP > 0 || realHeightPixels - heightDP > 0
    } else {
        // Before API 17 there is no real size, so soft keys are assumed only when the device has
        // neither a permanent menu key nor a back key.
        val hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        hasSWKey = !hasMenuKey && !hasBackKey
    }
    LogUtils.logger.log("hasSoftKeys : this device has SW key : $hasSWKey")
    return hasSWKey
}

fun updateBadgeCount(activity: AppCompatActivity) {

    val intent: Intent
    // The badge broadcast is only sent on Nougat and below; later versions return without doing
    // anything.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
        var count = 0
        try {
            val sharedPref = activity.getSharedPreferences("SHARED_PREF_NOTI", Context.MODE_PRIVATE)
            if (sharedPref != null) {
                count = sharedPref.getInt("SHARED_PREF_NOTI_COUNT", 0)
            }
        } catch (e: Exception) {
            LogUtils.logger.log("SalonMainActivity() : get SharedPreferences : $count")
        }

        intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count_package_name", activity.packageName)
        intent.putExtra("badge_count_class_name", getLauncherActivityName(activity))
        intent.putExtra("badge_count", count)
        activity.sendBroadcast(intent)
        LogUtils.logger.log(
            "SalonMainActivity : BADGE on Below Nougat : packageName : " + activity.packageName +
                    " launcherClassName : " + getLauncherActivityName(activity) + " Count #: " + count
        )
    }

}

fun dpToPx(dp: Float, context: Context): Int {
    val r = context.resources
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics).toInt()
}

fun getEmojiForIndex(index: Int): String =
    when (index % 6) {
        0 -> "😃"
        1 -> "🎫"
        2 -> "\u200d🌈"
        3 -> "😡"
        4 -> "🤗"
        5 -> "👍"
        else -> "😃"
    }
