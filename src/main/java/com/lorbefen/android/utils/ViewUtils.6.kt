package com.lorbefen.android.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.media.MediaPlayer
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.picker.DateTimePickerView
import com.lorbefen.android.swipe.SwipeDirection
import com.lorbefen.android.swipe.ViewDirectionListener
import com.lorbefen.android.swipe.ViewListener
import com.lorbefen.android.swipe.popup.PopupAnimator
import com.lorbefen.android.ui.activity.EmptyWebViewActivityAlter
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

object ViewUtils {

    fun dropLast(s: String?, char_count: Int): String? {
        return if (s != null && s.isNotEmpty()) {
            // char_count must lie between 0 and s.length, or substring throws. A null or empty s
            // is returned unchanged.
            s.substring(0, s.length - char_count)
        } else s

    }

    /**
     * The caller owns the returned player and must release it.
     */
    fun createSoundPlayer(activity: androidx.appcompat.app.d, type: RewardType): MediaPlayer {
        val mp = MediaPlayer.create(activity, getSoundResId(type))
        return mp
    }

    fun getDeviceLanguageCode2(): String {

        val countryCode = Locale.getDefault().language

        return countryCode
    }

    fun playSound(activity: androidx.appcompat.app.d, type: RewardType) {
        // A new player is created on every call and is never released here. A null from
        // MediaPlayer.create makes mp.setVolume throw.
        val mp = MediaPlayer.create(activity, getSoundResId(type))
        mp.setVolume(0.5f, 0.5f)
        mp.start()
    }

    fun getDeviceCountryCode2(): String {

        val countryCode = Locale.getDefault().country

        return countryCode
    }

    fun getCurrentLocationCountryCode(context: Context): String {
        LogUtils.log("getCurrentLocationCountryCode : App.getCurrentSalonPair().salon.country_code :" +  App.currentSalonPair.salon.country_code)
        var countryCode = "KR"
        try {
            // Any salon country other than "KR" starts from "US". From there the SIM country ISO
            // is preferred, then the network country ISO. CDMA phones stay "US", because their
            // network ISO is skipped.
            if (App.currentSalonPair.salon.country_code != "KR") {
                countryCode = "US"
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                var tempCountryCode = telephonyManager.simCountryIso

                // Only a two-letter ISO code is accepted. An empty or null value falls through to
                // the network lookup.
                if (tempCountryCode != null && tempCountryCode.toString().length == 2){ //SIM country code is available
                    countryCode = tempCountryCode.toUpperCase(Locale.US)
                    LogUtils.log("getCurrentLocationCountryCode : CASE 1: SIM country code is available : simCountry: $tempCountryCode :: getDeviceCountryCode() ${ViewUtils.getDeviceCountryCode2()} :: getDeviceLanguageCode() ${ViewUtils.getDeviceLanguageCode2()}")

                } else { // no usable SIM country code
                    if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                        countryCode = "US"
                    } else {
                        tempCountryCode = telephonyManager.networkCountryIso

                        if (tempCountryCode != null && tempCountryCode.toString().length == 2) {
                            if (ViewUtils.getDeviceCountryCode2() == "KR" || ViewUtils.getDeviceLanguageCode2() == "ko") {
                                LogUtils.log("getCurrentLocationCountryCode : getDeviceCountryCode() ${ViewUtils.getDeviceCountryCode2()} :: getDeviceLanguageCode() ${ViewUtils.getDeviceLanguageCode2()}")
                                countryCode = tempCountryCode.toUpperCase(Locale.KOREA)
                            } else {
                                LogUtils.log("getCurrentLocationCountryCode : getDeviceCountryCode() ${ViewUtils.getDeviceCountryCode2()} :: getDeviceLanguageCode() ${ViewUtils.getDeviceLanguageCode2()}")
                                countryCode = tempCountryCode.toUpperCase(Locale.US)
                            }
                        } else {
                            // no usable network country code: default stays "US"
                            LogUtils.log("getCurrentLocationCountryCode : CASE 3: network country code is available      :: getDeviceCountryCode() ${ViewUtils.getDeviceCountryCode2()} :: getDeviceLanguageCode() ${ViewUtils.getDeviceLanguageCode2()}")
                        }
                    }
                }
            } else {
                countryCode = "KR"
            }

        } catch (e: Exception) {
            LogUtils.log("getCurrentLocationCountryCode : e ${e.localizedMessage}")
        }

        LogUtils.log("getCurrentLocationCountryCode : countryCode $countryCode")

        return countryCode
    }

    fun showDatePickerPopup(v: View, context: Context, window: Window, COUNTRY_KOREA: Int, selectedActionIntervalDateTime: Calendar, callback: Callback<Calendar>) {

        var calendarSelected = Calendar.getInstance()
        // Only year, month and day are copied. Hour, minute and second keep the current time from
        // getInstance().
        calendarSelected.set(
            selectedActionIntervalDateTime.get(Calendar.YEAR),
            selectedActionIntervalDateTime.get(Calendar.MONTH),
            selectedActionIntervalDateTime.get(Calendar.DAY_OF_MONTH)
        )

        // The display metrics come from the Activity or Fragment window when the view's context is
        // one. Otherwise the window argument is used.
        val windowToUse: Window = if (v.context is Activity) {
            (v.context as Activity).window
        } else if (v.context is Fragment) {
            (v.context as Fragment).activity!!.window
        } else {
            window
        }

        val displayMetrics = DisplayMetrics()
        windowToUse.windowManager.defaultDisplay.getMetrics(displayMetrics)

        val inflater = LayoutInflater.from(context)
        val dialog = inflater.inflate(R.layout.popup_year_month_picker, null)
        val dateTimePickerView = dialog.findViewById<DateTimePickerView>(R.id.dateTimePickerView)


        // The picker cannot scroll to a date before January 1, 2017, because Calendar months are
        // zero-based.
        val calendarMin = GregorianCalendar(2017, 0, 1)
        dateTimePickerView.setStartDate(calendarMin)
        dateTimePickerView.setCurved(true)
        dateTimePickerView.setType(7)

        dateTimePickerView.setSelectedDate(calendarSelected)
        dateTimePickerView.setNumberOfItems(16)
        LogUtils.log("openDateHourPicker : dateTimePickerView.selectedDate = ${dateTimePickerView.getSelectedDate().time}")

        dateTimePickerView.setOnSelectedDateChangedListener(object : DateTimePickerView.DateChangedListener {
            override fun onDateChanged(date: Calendar) {
                calendarSelected = date
                LogUtils.log("openDateHourPicker : setOnSelectedDateChangedListener -> ${calendarSelected.time}")
            }
        })
        val doneButtonLayout = dialog.findViewById<View>(R.id.poptip_button_container) as RelativeLayout
        setSafeOnClickListener(doneButtonLayout) {
            doneButtonLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

            LogUtils.log("opendDateHourPicker: doneButtonLayout() : ${ DateFormatter2().formatTimestamp(seconds = DateFormatter2().toSeconds(calendarSelected), format ="yyyy MM dd")  }")
            // The callback receives the last date reported by the picker. If the user never
            // scrolls, it receives the initial copy holding the year, month and day of
            // selectedActionIntervalDateTime.
            callback.onResult(calendarSelected)

            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

            try {
                LogUtils.log("openDateHourPicker : onEventClick() : windowManager.remove")
                dialog.setOnTouchListener(null)
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // The root view and then the dialog itself are removed. Both calls sit in one try,
                // so if the first removal throws, the second is skipped and the exception is only
                // logged.
                windowManager.removeViewImmediate(dialog.rootView)

                if (dialog != null) {
                    LogUtils.log("onEventClick() : windowManager.remove")

                    val windowManager = dialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    windowManager.removeViewImmediate(dialog)
                }
            } catch (e: Exception) {
                LogUtils.log(e.toString())
            }

        }

        val width: Int = displayMetrics.widthPixels
        val height: Int = displayMetrics.heightPixels

        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val x1 = location[0]
        val y1 = location[1]

        val w1: Int = v.width
        val h1: Int = v.height

        var w2 = 400
        var h2 = 400
        try {
            // measure(0, 0) passes UNSPECIFIED for both dimensions, which gives the dialog's
            // natural size. If measuring throws, the 400 by 400 defaults are used for all
            // positioning below.
            dialog.measure(0, 0)
            w2 = dialog.measuredWidth
            h2 = dialog.measuredHeight
        } catch (e: Exception) {
            LogUtils.log("openDateHourPicker() : dialog.measure : Failed:")
        }

        val configuration = context.resources.configuration
        // start point of the popup animation
        val x2: Int = if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            (width * -1 + w2) / 2
        } else {
            x1 + (w1 / 2)
        }

        val y2: Int = y1 + (h1 / 2)
        val x3 = width / 2
        val y3 = (height - h2) / 2
        // Both operands are Int, so this is integer division done before toFloat. With w1 = 100
        // and w2 = 400 the result is 0.0, not 0.25. It reaches a nonzero value only when the
        // anchor view is at least as large as the measured dialog.
        val wr: Float = (w1 / w2).toFloat()
        val hr: Float = (h1 / h2).toFloat()
        val r = Math.min(wr, hr)
        val paddingX = 30
        val paddingY = 30
        // end point of the popup animation, kept inside the screen padding
        val x4: Int = if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // In right-to-left layouts the end x is measured from the negated screen width. With
            // width 1080 and w2 = 600 this gives -1080 + 600 + 300 - 30 = -210.
            width * -1 + w2 + w2 / 2 - paddingX
        } else {
            // The dialog is centred horizontally and then clamped so it stays paddingX from both
            // edges. With width 1080, w2 = 600 and paddingX = 30, the centred left edge 540 - 300
            // = 240 is kept.
            if (x3 - w2 / 2 < paddingX) {
                paddingX
            } else {
                if (x3 - w2 / 2 + w2 > width - paddingX) {
                    (width - paddingX) - w2
                } else {
                    x3 - w2 / 2
                }
            }
        }

        // The popup is placed one anchor height plus padding below the anchor's vertical centre.
        // If that would run past the bottom padding, it is pinned so its bottom edge sits paddingY
        // above the screen bottom.
        val y4 = if (y2 + h1 + paddingY < paddingY) {
            paddingY
        } else {
            if (y2 + h1 + paddingY + h2 > height - paddingY) {
                (height - paddingY) - h2
            } else {
                y2 + h1 + paddingY
            }
        }

        LogUtils.log("onEventClick: width: $width, height : $height \t w1: $w1, h1 : $h1")
        LogUtils.log(
        "onEventClick: x1: $x2, y1 : $y2 \t w1: $w1, h1 : $h1"
        )
        LogUtils.log("onEventClick: x2: $x4, y2 : $y4 \t w2: $w2, h2 : $h2")

        val animator1 = ValueAnimator.ofFloat(r, 1.0f)
        val animator2 = ValueAnimator.ofFloat(r, 1.0f)
        animator1.addUpdateListener {
            val value = it.animatedValue as Float
            dialog.scaleX = value
            if (configuration.layoutDirection != View.LAYOUT_DIRECTION_RTL) dialog.pivotX = 0.5f
        }

        animator2.addUpdateListener {
            val value = it.animatedValue as Float
            dialog.scaleY = value
            dialog.pivotY = 0.5f
        }

        var animator3: ValueAnimator?
        if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // In right-to-left layouts this animator starts and ends at x4, so the dialog does not
            // slide horizontally. Only y, scale and alpha change.
            animator3 = ValueAnimator.ofFloat(x4.toFloat(), x4.toFloat())
        } else {
            animator3 = ValueAnimator.ofFloat(x2.toFloat(), x4.toFloat())
        }
        val animator4 = ValueAnimator.ofFloat(y2.toFloat(), y4.toFloat())
        animator3?.addUpdateListener {
            val value = it.animatedValue as Float
            dialog.translationX= (value )
        }
        animator4?.addUpdateListener { dialog.translationY= (it.animatedValue as Float) }
        // fade in
        val animator5 = ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            animator3, animator4, animator5, animator1, animator2
        )
        animatorSet.interpolator = j.d.a.b(j.d.a.a.QUAD_IN_OUT)
        animatorSet.duration = 300
        animatorSet.start()

        val pivotX = if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x3.toFloat()
        }else{
            x2.toFloat()
        }

        val popupAnimator = PopupAnimator(context)
        popupAnimator.setView(dialog)
        popupAnimator.setPivotAndScale(pivotX, y2.toFloat(), wr, hr)
        popupAnimator.setThreshold(0.02f)
        popupAnimator.setViewListener(object : ViewListener {
            override fun onViewEvent(view: View) {

            }
        })
        popupAnimator.setDirectionListener(object : ViewDirectionListener {
            override fun onDirectionEvent(view: View, direction: SwipeDirection) {

            }
        })
        popupAnimator.setCancelable(false).show(context)
    }

    /**
     * Indexes 1 to 8 select a preset pair. Any other index, including 0 and negatives, returns the
     * default purple pair as start and end colours.
     */
    fun getGradientColors(index: Int): IntArray {

        var rFirstColor = Color.parseColor("#C79DFF")
        var rLastColor = Color.parseColor("#9176FF")
        when (index) {
            1 -> {
                rFirstColor = Color.parseColor("#00EEF4")
                rLastColor = Color.parseColor("#24C7D5")
            }
            2 -> {
                rFirstColor = Color.parseColor("#21EECD")
                rLastColor = Color.parseColor("#56E59C")
            }
            3 -> {
                rFirstColor = Color.parseColor("#DFA7FF")
                rLastColor = Color.parseColor("#FF76AB")
            }
            4 -> {
                rFirstColor = Color.parseColor("#FF927F")
                rLastColor = Color.parseColor("#FFA849")
            }
            5 -> {
                rFirstColor = Color.parseColor("#5ED3FF")
                rLastColor = Color.parseColor("#5D95FF")
            }
            6 -> {
                rFirstColor = Color.parseColor("#A1F159")
                rLastColor = Color.parseColor("#30D158")
            }
            7 -> {
                rFirstColor = Color.parseColor("#FFB300")
                rLastColor = Color.parseColor("#FFD600")
            }
            8 -> {
                rFirstColor = Color.parseColor("#FE94B8")
                rLastColor = Color.parseColor("#FF532B")
            }
        }
        return intArrayOf(rFirstColor, rLastColor)
    }

    fun openWebLink(context: Context, title: String, link: String) {
        LogUtils.log("openWebLink : $title -> $link")

        val intent3 = Intent(context, EmptyWebViewActivityAlter::class.java)
        // EmptyWebViewActivityAlter reads the title and URL under these extra keys.
        intent3.putExtra("TITLE_STRING", title)
        intent3.putExtra(
            "URL_STRING", link
        )
        context.startActivity(intent3)
    }

    fun pxToSp(context: Context, px: Int): Int {
        // Rounds to the nearest whole sp. With a scaledDensity of 3.0, 100 px gives 33.
        return Math.round(px / context.resources.displayMetrics.scaledDensity)
    }

    fun pxToDp(context: Context, px: Int): Int {
        // With a density of 2.75, 100 px gives 36.36, which rounds to 36.
        return Math.round(px / context.resources.displayMetrics.density)
    }

    fun getNightModeType(resources: Resources): Int {
        // Returns only the night bits of uiMode: UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
        // UI_MODE_NIGHT_UNDEFINED.
        return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    fun formatDecimal(number: Double, digits: Int): String {
        // Formats with the default locale, so the decimal separator can be a comma. With number
        // 2.345 and digits 1 the result is "2.3" or "2,3".
        return String.format("%." + digits + "f", number)
    }



}
