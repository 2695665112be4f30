package com.lorbefen.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.ColorUtils
import com.lorbefen.android.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

// Colour helpers, view geometry, navigation bar sizing, text styling and the YouTube player setup.
object ViewUtils {
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        val isNavBarVisible = hasSoftKeysWithResources(resources, context)
        // Without soft keys no bar height is reserved, so callers get 0 even when the dimension
        // resource exists.
        if (!isNavBarVisible) return 0

        // The dimension is looked up by name from the platform package; getIdentifier returns 0
        // when it is absent, which also yields 0 here.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId != 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    fun getNavigationBarHeightChecked(context: Context): Int {
        val resources = context.resources
        val isNavBarVisible = hasSoftKeysWithResources(resources, context)
        if (!isNavBarVisible) return 0

        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Lets the window draw the system bar backgrounds on Android 6.0 and above
     * and sets the navigation bar color to white.
     *
     * @param window The window on which the navigation bar color should be set.
     */
    fun setNavigationBarWhite(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        // The window's context must be an AppCompatActivity, otherwise this cast throws.
        window.navigationBarColor = (window.context as AppCompatActivity).getColorCompat(R.color.backgroundWhite)
    }

    private fun attachPlayerListener(
        playerView: YouTubePlayerView,
        activity: AppCompatActivity,
        permissionState: PermissionState,
        constraintView: View,
        window: Window,
        mainConstraintLayout: ConstraintLayout,
        portraitBtmConstraintSet: ConstraintSet,
        landscapeConstraintSet: ConstraintSet
    ) {
        val listener = PlayerViewListener(
            constraintView,
            mainConstraintLayout,
            playerView,
            window,
            landscapeConstraintSet,
            permissionState,
            portraitBtmConstraintSet
        )

        playerView.j(listener)

    }

    /**
     * Get a Drawable compatible with different API levels.
     */
    fun getDrawableCompat(context: Context, @DrawableRes resId: Int): Drawable? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getDrawable(resId)
        } else {
            @Suppress("DEPRECATION")
            context.resources.getDrawable(resId)
        }
    }

    /**
     * Multiply alpha by a factor.
     */
    fun multiplyColorAlpha(color: Int, factor: Float): Int {
        // The rounded alpha is not clamped, so factors outside 0..1 can give alpha outside 0..255;
        // e.g. alpha 200 with 0.5 gives 100.
        val a = Math.round(Color.alpha(color) * factor)
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
    }

    fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
        // Ratio 0 returns color1's RGB, 1 returns color2's; the result is always fully opaque
        // because both alphas are dropped.
        val inverseRatio = 1f - ratio
        // Channels are truncated, not rounded, so a blend can come out one step darker.
        val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
        val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
        val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
        return Color.rgb(r, g, b)
    }

    fun scaleColorLightness(color: Int, factor: Float): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        // HSL lightness is 0..1; a factor above 1 can push it past 1, and the result is passed to
        // HSLToColor as is.
        hsl[2] *= factor
        return ColorUtils.HSLToColor(hsl)
    }

    fun isHighContrast(background: Int, foreground: Int): Boolean {
        val ratio = ColorUtils.calculateContrast(background, foreground)
        // Contrast ratios run from 1 to 21; only ratios strictly above 6 count as high.
        return ratio > 6.0
    }


    fun ensureContrastColor(target: Int, background: Int): Int {
        val isDarkBg = isDarkColor(background)
        return if (!isHighContrast(target, background)) {
            // Lightness is raised on dark backgrounds and cut to a fifth on light ones; the result
            // is not rechecked, so it may still fall below the threshold.
            val adjust = if (isDarkBg) 1.4f else 0.2f
            scaleColorLightness(target, adjust)
        } else target
    }


    fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
        setTextColor(context.getColorCompat(colorRes))
    }

    fun setColoredText(coloredString: String
                       , textView: TextView, specialDynamicColor: Int
                       , fontWeight: FontWeight? = null, bold: Boolean = false) {
        TextStyler(context = null, fontWeight, textView = textView)
        val typefaceExpl = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        val colorSpanFirst = j.k.a.a.b(coloredString).apply {
            g(false)
            f(typefaceExpl)
            d(specialDynamicColor)
        }
        j.k.a.a.a.a(textView, colorSpanFirst)
    }


    fun showColorMessage(context: Context, endingColor: String) {
        j.o.a.b(context).n(
            null,
            endingColor, 100
        )

    }

    fun getScreenBounds(sourceView: View): Rect {
        val location = IntArray(2)
        sourceView.getLocationOnScreen(location)
        return Rect(
            location[0], location[1],
            location[0] + sourceView.width, location[1] + sourceView.height
        )
    }

    fun getPurchaseTypeString(purchaseType: String, context: Context): String {
        LogUtils.logger.log("getPurchaseTypeString : $purchaseType")
        when (purchaseType) {
            PurchaseType.use.name -> return context.getString(R.string.value_purchase_use)
            PurchaseType.cancel_use.name -> return context.getString(R.string.value_purchase_cancel_use)
            PurchaseType.purchase.name -> return context.getString(R.string.value_purchase_purchase)
            PurchaseType.modify.name -> return context.getString(R.string.value_purchase_modify)
            PurchaseType.reserve.name -> return context.getString(R.string.value_purchase_reserve)
            PurchaseType.cancel_reserve.name -> return context.getString(R.string.value_purchase_cancel_reserve)
            else -> {}
        }
        // Unknown purchase types map to an empty string rather than failing.
        return ""
    }

    fun scaleBitmapToFit(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        // Non-positive bounds mean no limit, so the original bitmap is returned without scaling.
        if (maxWidth <= 0 || maxHeight <= 0) return image

        // A zero-height bitmap makes the ratio infinite or NaN, so the target sizes below are not
        // bounded for that input.
        val aspectRatio = image.width.toFloat() / image.height.toFloat()
        val targetWidth: Int
        val targetHeight: Int

        // Compares box shape to image shape: a box wider than the image's ratio means height
        // binds, e.g. 400x100 box with a 2.0 image gives 200x100.
        if (maxWidth.toFloat() / maxHeight > aspectRatio) {
            // Constrained by height
            targetHeight = maxHeight
            targetWidth = (maxHeight * aspectRatio).toInt()
        } else {
            // Constrained by width
            targetWidth = maxWidth
            targetHeight = (maxWidth / aspectRatio).toInt()
        }

        return Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true)
    }


    fun getAbsoluteTop(myView: View): Int {
        // Recursion stops at the child of the root view, whose top is taken as absolute; each step
        // adds the parent's top, which ignores scroll offsets and translation.
        if (myView.parent === myView.rootView) return myView.top
        // Casts each parent to View, so a view detached below a non-View parent throws.
        return myView.top + getAbsoluteTop(myView.parent as View)
    }


    fun showPermissionDenied(activity: AppCompatActivity) {
        try {

            val message = activity.getString(R.string.permission_deny_desc)
            showToast(message, activity)
        } catch (e: Exception) {
            LogUtils.logger.log("showDenied: Exception : " + e.localizedMessage)
        }
    }

    fun applyTextGradient(textView: TextView) {
        // The gradient palette is picked from the text length modulo 9, so the index is always
        // 0..8 and texts of equal length get the same colours.
        val index = textView.text.length % 9
        val colors = getGradientColors2(index)
        j.e.a.b.a(textView, colors, j.e.a.c.LEFT_TOP_TO_RIGHT_BOTTOM)
    }


}
