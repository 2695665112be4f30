/*
 * Builds three anchored popup pickers: an hour-and-minute duration picker that reports seconds, a
 * single number picker with done and delete actions, and a date-time picker that reports epoch
 * seconds as a Double. Each opener inflates a layout and keeps the wheel's latest choice in a
 * local variable. The picker listener writes that variable, and the confirm click reads it and
 * passes it to a ResultCallback. All three openers end in showPopupAnimated, which places the
 * popup near the anchor view, animates it in and hands it to PopupAnimator. The button handlers
 * remove it again through dismissPopup, and formatDuration turns a second count back into an hour
 * and minute label.
 */
package com.lorbefen.android.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Fragment
import android.content.Context.WINDOW_SERVICE
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R
import com.lorbefen.android.picker.DateTimePickerView
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.ui.activity.CheckoutEditActivity
import com.lorbefen.android.widget.popup.PopupAnimator
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener
import java.util.Calendar

/**
 * The activity held here inflates the duration picker, supplies its strings and provides the
 * WindowManager in dismissPopup. openPicker takes its own activity parameter, which shadows this
 * property inside that method, but dismissPopup still uses this one.
 */
class PopupPickerHelper(private var activity: AppCompatActivity) {
    /**
     * Callers pass a mode as its ordinal: DEFAULT 0, DURATION 1, UNIQUE_DURATiON 2.
     * openDateHourPicker6 compares its Int argument against these ordinals.
     */
    enum class PickerMode{DEFAULT, DURATION, UNIQUE_DURATiON}

    // picker_date_hour
    fun openDateHourPicker6(sourceView: View, window: Window, pickerMode:Int , initValue: Int, callback: ResultCallback){

        val c = Calendar.getInstance()

        // The anchor window comes from the source view's Activity context when it has one, else
        // from the window argument. It only supplies the display metrics used for placement.
        var anchorWindow1 = window

        if (sourceView.context is Activity){
            anchorWindow1 = (sourceView.context as Activity).window
        }else if (sourceView.context is Fragment){
            anchorWindow1 = (sourceView.context as Fragment).activity.window
        }

        // Screen width and height in pixels, which showPopupAnimated uses to keep the popup inside
        // the screen.
        val displaymetrics = DisplayMetrics()
        anchorWindow1.windowManager.defaultDisplay.getMetrics(displaymetrics)

        // Both stay empty until a wheel reports a change, and the Done handler treats empty or "0"
        // as zero.
        var resultHour =""
        var resultMinute =""

        // Inflated with no parent, so the root gets no layout params here; showPopupAnimated and
        // PopupAnimator place it.
        val dialog: View = LayoutInflater.from(activity).inflate(R.layout.popup_picker_date_hour, null)


        // 시간 초기설정
        dialog.findViewById<TextView>(R.id.dayText).text = activity.getString(R.string.date_symbol_hr)
        // The layout's date and hour wheels serve as hour and minute wheels here, so their unit
        // labels are replaced.
        dialog.findViewById<TextView>(R.id.hourText).text = activity.getString(R.string.date_symbol_min)
        val hourPicker : PickerView = dialog.findViewById(R.id.pickerView_date)
        val minutePicker : PickerView = dialog.findViewById(R.id.pickerView_hour)

        // Item text equals its index (hours 0 to 23, minutes 0 to 59), so a position doubles as
        // the value, and the text parses straight back to a number.
        val hours : List<PickerView.PickerItem> = HourItem.createHours()
        val minutes: List<PickerView.PickerItem> = MinuteItem.createMinutes()

        hourPicker.setItems(hours, object : PickerView.OnValueChangedListener<PickerView.PickerItem> {
            override fun onValueChanged(newItem: PickerView.PickerItem) {
                resultHour = newItem.text
            }
        })
        minutePicker.setItems(minutes, object : PickerView.OnValueChangedListener<PickerView.PickerItem> {
            override fun onValueChanged(newItem: PickerView.PickerItem) {
                resultMinute = newItem.text
            }
        })



        // 초기에 선택되어야 하는 아이템 위치
        var posHour = 0
        var posMinute = 0

        // initValue is in seconds: 5400 gives hour position 1 and minute position 30. In DEFAULT
        // mode both positions stay 0 and the layout's own title is kept.
        if (pickerMode == PickerMode.DURATION.ordinal){

            dialog.findViewById<TextView>(R.id.titleText).text = activity.getString(R.string.title_service_Duration)
            posHour = initValue/ 60 /60
            posMinute = (initValue /60) %60

        }else if (pickerMode == PickerMode.UNIQUE_DURATiON.ordinal){

            // Same split as DURATION; only the title differs.
            dialog.findViewById<TextView>(R.id.titleText).text = activity.getString(R.string.help_title_Anti_duplacate_time)
            posHour = initValue/ 60 /60
            posMinute = (initValue /60) %60

        }

        LogUtils.log("openDateHourPicker : hourPosition : $posHour \t minPosition : $posMinute")

        hourPicker.selectedItemPosition = posHour
        minutePicker.selectedItemPosition = posMinute

        dialog.findViewById<ConstraintLayout>(R.id.poptip_button_container).setSafeOnClickListener {

            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

            val hourSec: Int
            val minuteSec : Int

            // Worked example: hour "2" and minute "15" give 7200 + 900 = 8100 seconds.
            hourSec = if(resultHour == "0" || resultHour =="") 0 else resultHour.toInt() *60*60
            minuteSec = if(resultMinute == "0" || resultMinute =="") 0 else resultMinute.toInt() *60

            val totalSec = hourSec + minuteSec // 초로 환산하기
            // Here the callback fires before the popup is removed, while the other two pickers
            // dismiss first.
            callback.onResult(true, totalSec)

            // The touch listener is cleared before removal. A failure from dismissPopup is only
            // logged, and the callback above has already run by then.
            try {
                dialog.setOnTouchListener(null)
                dismissPopup(dialog)
            } catch (e: java.lang.Exception) {
                LogUtils.log(e.toString())
            }
        }

        showPopupAnimated(displaymetrics,sourceView,dialog)
    }


    /**
     * Rows come from CheckoutEditActivity.NumberPickerItem.items with max (default 100) and offset
     * min (default 1). The initial row is tempValue - offset, so tempValue 5 with no min selects
     * row 4.
     */
    fun openPicker(activity: AppCompatActivity, sourceView: View, tempValue: Int, min: Int?, max: Int?, popupTitle: String, type : DisplayType,
                   positiveCallback: ResultCallback, negativeCallback: ResultCallback){
        var mAnchorWindow = activity.window

        if (sourceView.context is Activity){
            mAnchorWindow = (sourceView.context as Activity).window
        }else if (sourceView.context is Fragment){
            mAnchorWindow = (sourceView.context as Fragment).activity.window
        }

        val displaymetrics = DisplayMetrics()
        mAnchorWindow.windowManager.defaultDisplay.getMetrics(displaymetrics)

        val dialog: View = LayoutInflater.from(sourceView.context).inflate(R.layout.popup_picker, null)

        // 시간 초기설정
        if (type == DisplayType.number_type){

            dialog.findViewById<TextView>(R.id.durationText).visibility = View.VISIBLE
            dialog.findViewById<TextView>(R.id.durationText).text = sourceView.context.getString(R.string.value_times)

        }else if (type == DisplayType.month_type){

            dialog.findViewById<TextView>(R.id.durationText).visibility = View.VISIBLE
            dialog.findViewById<TextView>(R.id.durationText).text = sourceView.context.getString(R.string.date_symbol_month)
            
        }

        dialog.findViewById<TextView>(R.id.titleText_picker).text = popupTitle

        val picker : PickerView = dialog.findViewById(R.id.pickerView)
        // count starts clamped to offset..max, so tempValue 150 with no max gives 100, and
        // tempValue 0 with no min gives 1.
        val offset = min ?: 1
        // Done without turning the wheel gives the row it shows.
        var count = tempValue.coerceIn(offset, max ?: 100)
        picker.setItems(CheckoutEditActivity.NumberPickerItem.items(max ?: 100, offset), object : PickerView.OnValueChangedListener<PickerView.PickerItem> {
            override fun onValueChanged(newItem: PickerView.PickerItem) {
                // Blank or "0" text counts as 0; any other text is parsed as an Int.
                count = if(newItem.text == "" || newItem.text == "0") 0 else newItem.text.toInt()
            }
        })


        // 초기에 선택되어야 하는 아이템 위치
        picker.selectedItemPosition = tempValue - offset

        // Done dismisses first, then reports count through positiveCallback with true.
        dialog.findViewById<TextView>(R.id.doneButton).setSafeOnClickListener {
            try {
                dialog.setOnTouchListener(null)
                dismissPopup(dialog)
            } catch (e: java.lang.Exception) {
                LogUtils.log(e.toString())
            }
            LogUtils.log("picketGeneral : DONE -> tempValue: $count")
            positiveCallback.onResult(true, count)
        }

        // The delete button is forced visible. It also dismisses, then passes the current count to
        // negativeCallback with true as the first argument.
        dialog.findViewById<TextView>(R.id.deleteButton).visibility = View.VISIBLE

        dialog.findViewById<TextView>(R.id.deleteButton).setSafeOnClickListener {
            try {
                dialog.setOnTouchListener(null)
                dismissPopup(dialog)
            } catch (e: java.lang.Exception) {
                LogUtils.log(e.toString())
            }
            negativeCallback.onResult(true, count)
        }

        showPopupAnimated(displaymetrics,sourceView,dialog)
    }

    // picker_date_hour_min
    fun openDateHourMinPicker2(sourceView: View, window: Window, initValueTimestamp: Double?, callback: ResultCallback){

        var onEditPickerCalendar = Calendar.getInstance()
        var anchorWindow1 = window

        if (sourceView.context is Activity){
            anchorWindow1 = (sourceView.context as Activity).window
        }else if (sourceView.context is Fragment){
            anchorWindow1 = (sourceView.context as Fragment).activity.window
        }

        val displaymetrics = DisplayMetrics()
        anchorWindow1.windowManager.defaultDisplay.getMetrics(displaymetrics)

        val dialog: View = LayoutInflater.from(sourceView.context).inflate(R.layout.popup_date_hour_picker, null)

            val strDateTimePicker = dialog.findViewById<DateTimePickerView>(R.id.date_time_picker)
            strDateTimePicker.setCurved(true)

            // 7889229.0 seconds = three months
            LogUtils.log("pickerGeneral : openDateHourMinPicker() : initValueTimestamp : ${initValueTimestamp?.let {
                ViewUtils.formatDateWithPattern(it, "yyyy-MM-dd") }
            } ->  3 Month : ${
                ViewUtils.formatDateWithPattern(Clock().getNowSeconds() + 7889229.0, "yyyy-MM-dd")}")

            // 초기 선택값 설정
            val initValueCal : Double = initValueTimestamp
                ?: (Clock().getNowSeconds() + 7889229.0)

            // Starts at the initial value and is replaced on each date change, so Done without
            // scrolling returns initValueCal.
            var onEditPickerResult = initValueCal



        // date initialize
            val startCal = Clock().toCalendar(1483196400.00) // 2017 1 1
            val endCal = Clock().toCalendar(maxOf(initValueCal, Clock().getNowSeconds()) + 100 * 2629743.0) // 100 months, the longest usage period a menu gives, past the later of now and the initial value
            // The value getDiffDay returns for startCal and endCal is passed unchanged to
            // setNumberOfItems as the picker's row count.
            val day =  Clock().getDiffDay(startCal,endCal)


            strDateTimePicker.setNumberOfItems(day*1)
            strDateTimePicker.startDate = startCal
            LogUtils.log("pickerGeneral : startCalendar : ${startCal.time} initValueCal: ${ViewUtils.formatDateWithPattern(initValueCal, "yyyy-MM-dd") }")
            // The visible selection matches the value held in onEditPickerResult.
            strDateTimePicker.setSelectedDate(Clock().toCalendar(initValueCal))

            strDateTimePicker.setOnSelectedDateChangedListener(object : DateTimePickerView.DateChangedListener{
                override fun onDateChanged(date: Calendar) {

                // Each change converts the picked Calendar to epoch seconds through Clock, and the
                // Done click reads this variable.
                onEditPickerResult = Clock().toSeconds(date)
                onEditPickerCalendar = Clock().toCalendar(onEditPickerResult)

                val strResult = Clock().formatTimestamp(onEditPickerResult,"yyyy-MM-dd HH:mm")
                LogUtils.log("BreakTimeActivity : SelectedDateChange : $strResult")

            }
        })


        // Dismisses, logs the picked time, then returns onEditPickerResult as a Double of seconds.
        dialog.findViewById<RelativeLayout>(R.id.poptip_button_container).setSafeOnClickListener {
            try {
                dialog.setOnTouchListener(null)
                dismissPopup(dialog)
            } catch (e: java.lang.Exception) {
                LogUtils.log(e.toString())
            }

            val sb = StringBuilder().apply {

                append("pickerGeneral : DONE : ")
                append("Time.Seconds : $onEditPickerResult -> ")
                append(ViewUtils.formatDateWithPattern(onEditPickerResult, "yyyy-MM-dd HH:mm"))
            }

            LogUtils.log(sb.toString())

            val strCalResult = Clock().formatTimestamp(onEditPickerResult,"yyyy-MM-dd HH:mm")
            LogUtils.log("BreakTimeActivity : Picker Selected Date : $strCalResult")

            callback.onResult(true,onEditPickerResult)
        }

        showPopupAnimated(displaymetrics,sourceView,dialog)

    }

    /**
     * Computes a start point (x1, y1) near the anchor and an end point (x2, y2) kept inside the
     * screen. It animates the popup between them while fading it in and raising its elevation,
     * then shows it through PopupAnimator.
     */
    fun showPopupAnimated(displaymetrics: DisplayMetrics, sourceView: View, dialog: View){

        val screenWidth = displaymetrics.widthPixels
        val screenHeight = displaymetrics.heightPixels

        val location = IntArray(2)
        // getLocationOnScreen fills location with the anchor's top-left corner in screen pixels.
        sourceView.getLocationOnScreen(location)

        // this is where we'll place the popup
        var x1: Int = 0
        var x2: Int = 0
        var y1: Int = 0
        var y2: Int = 0

        // measure initial position
        x1 = location[0]
        y1 = location[1]

        val w1 = sourceView.width
        val h1 = sourceView.height

        // measure the popup size, falling back to 400 x 400 when measuring fails
        var w2: Int = 400
        var h2: Int = 400

        try {
            // measure(0, 0) passes UNSPECIFIED specs, so measuredWidth and measuredHeight are the
            // popup's natural size.
            dialog.measure(0, 0)
            w2 = dialog.measuredWidth
            h2 = dialog.measuredHeight
        }catch (e: java.lang.Exception){
            LogUtils.log("openDateHourPicker() : dialog.measure : Failed:")
        }

        var mAnchorScaleX: Float
        var mAnchorScaleY: Float
        val context = sourceView.context
        val configuration = context.resources.configuration

        // Right-to-left layouts start horizontally centred. Otherwise the start sits a third of
        // the anchor's width in from its left edge, and y1 sits a third of its height down.
        x1 = if( configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            (screenWidth - w2) / 2
        }else{
            x1 + w1/3
        }
        y1 += h1/3

        // w1/w2 divides as Int before toFloat, so the scale is a whole number: a 300 px anchor
        // under a 600 px popup gives 0f. minScale is the smaller of the two axes.
        mAnchorScaleX = (w1/w2).toFloat()
        mAnchorScaleY = (h1/h2).toFloat()

        val minScale = minOf(mAnchorScaleX, mAnchorScaleY)

        x2 = x1 + 30 //  LTR일경우만

        // Horizontal end: centred in RTL. In LTR it sits 30 px right of the start, is pushed to x1
        // + 100 when under 100, and is pulled to 100 px from the right edge when it would cross
        // it. With screen 1080, w2 800 and x1 400, x2 is 430; 430 + 800 + 100 exceeds 1080, so x2
        // becomes 180.
        if( configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x2 = (screenWidth - w2)/2
        }else if (x2 < 100){
            x2 = x1 + 100
        }else if ( x2 + w2 + 100> screenWidth) {
            x2 = screenWidth - w2 - 100
        }

        y2 = y1 - 30 // 먼저 위로 가 본다.
        // Vertical end: 30 px above the start, at least 100 from the top. If the popup would reach
        // into the bottom 300 px, it ends above the start instead. With screen height 2000, y1
        // 1500 and h2 600, 1470 + 600 > 1700, so y2 = 1500 - 600 - 30 = 870.
        if( y2 < 100){
            y2= 100
        }else if (y2 + h2 > screenHeight-300){
            y2 = y1 - h2 - 30
        }

        LogUtils.log("onEventClick: width: $screenWidth, height : $screenHeight \t w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x1: $x1, y1 : $y1 \t w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x2: $x2, y2 : $y2 \t w2: $w2, h2 : $h2")

        // for (0,0), 0 + n*(x-0) = n*x
        // for (1,1),  x =  x + n *(1-x)
        val animx = ValueAnimator.ofFloat(x1.toFloat(), x2.toFloat())
        val animy = ValueAnimator.ofFloat(y1.toFloat(), y2.toFloat())
        // The two scale animators run from minScale to 1 and serve only as interpolation factors
        // for window params, never as view scale.
        val animxScale = ValueAnimator.ofFloat(minScale, 1f)
        val animyScale = ValueAnimator.ofFloat(minScale, 1f)
        animxScale.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val xVal = animation.animatedValue as Float
                // Only a popup in a window of its own has window params to move.
                val layoutParams = dialog.layoutParams as? WindowManager.LayoutParams ?: return
                // The scale animator runs from minScale to 1, so layoutParams.x interpolates from
                // x1 toward x2. At value 0 it gives x1, and at 1 it gives x2.
                layoutParams.x = (x1 + xVal*(x2-x1)).toInt() // x2 = 0 or x1
                dialog.layoutParams = layoutParams as ViewGroup.LayoutParams
            }
        })
        animyScale.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val yVal = animation.animatedValue as Float
                // Only a popup in a window of its own has window params to move.
                val layoutParams = dialog.layoutParams as? WindowManager.LayoutParams ?: return
                // With y1 1500 and y2 870, a factor of 0.5 sets y to 1185.
                layoutParams.y = (y1 + yVal*(y2-y1)).toInt() // y2 = 0 or y1
                dialog.layoutParams = layoutParams as ViewGroup.LayoutParams
            }
        })

        // animx and animy move the view itself through its x and y properties, independent of any
        // window params.
        animx.addUpdateListener { animation ->
            val xVal = animation.animatedValue as Float
            dialog.x = xVal
        }
        animy.addUpdateListener { animation ->
            val yVal = animation.animatedValue as Float
            dialog.y = yVal
        }
        // Fades from transparent to opaque while the elevation rises from 0 to 64.
        val alpha = ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)
        val elevation = ObjectAnimator.ofFloat(dialog, "elevation", 0f, 64f)

        // All six animators start together for 300 ms. The overshoot interpolator, which the set
        // applies to each child, carries values past their end before settling, so the popup
        // briefly moves beyond x2 and y2.
        val animatorSet = AnimatorSet()
        animatorSet.run {
            playTogether(animx, animy, alpha, animxScale, animyScale,elevation)
            interpolator = OvershootInterpolator()
            duration = 300
            start()
        }


        // configure and position the popup so that it will match up the anchor view
        val animator = PopupAnimator(sourceView.context)
        animator.setView(dialog)
        animator.setStartPosition(x1.toFloat(), y1.toFloat(), mAnchorScaleX, mAnchorScaleY)
        animator.setFlingVelocity(0.02f)
        animator.setOnCancelListener(object : ViewClickListener {
                override fun onClick(view: View) {
                }
            })
        animator.setOnSwipeDismissListener(object : ViewDirectionListener {
                override fun onSwipe(view: View, direction: SwipeDirection) {
                }
            })

        animator
            .setCancelable(false)
            .show(sourceView.context)
    }

    /**
     * Removes the dialog's root view through the activity's WindowManager, then the dialog through
     * the one from its own context. removeViewImmediate throws when the view is not attached.
     * Every caller wraps this call in try/catch, and a throw from the first removal skips the
     * second.
     */
    fun dismissPopup(dialog: View){
        var wm = activity.getSystemService(WINDOW_SERVICE) as WindowManager
        wm.removeViewImmediate(dialog.rootView)
        wm = dialog.context.getSystemService(WINDOW_SERVICE) as WindowManager
        wm.removeViewImmediate(dialog)


    }

    /**
     * Wheel row whose text is its hour. createHours gives 24 rows in order, "0" to "23", so the
     * row index equals the hour.
     */
    class HourItem(private val text: String):PickerView.PickerItem {

        companion object {
            fun createHours():List<HourItem> {
                val items = mutableListOf<HourItem>()
                for(i in 0..23){
                    items.add(HourItem(text = i.toString()))
                }
                return items
            }
        }
        override fun getText(): String {
            return text
        }
    }

    /**
     * Same pattern as HourItem, with 60 rows from "0" to "59".
     */
    class MinuteItem(private val text: String):PickerView.PickerItem {

        companion object {
            fun createMinutes():List<MinuteItem> {
                val items = mutableListOf<MinuteItem>()
                for(i in 0..59){
                    items.add(MinuteItem(text = i.toString()))
                }
                return items
            }
        }
        override fun getText(): String {
            return text
        }
    }

    /**
     * Splits seconds into whole hours and leftover minutes, dropping leftover seconds and never
     * wrapping hours at 24. 5400 gives 1 hour and 30 minutes, 7200 gives hours only and 600 gives
     * minutes only. 0, or any value under a minute, falls to the last branch and shows both parts
     * as 0.
     */
    fun formatDuration(sec: Int): String {
        val hr = sec / 60 /60
        val min = ((sec /60)%60)
        val strDuration = if (hr == 0 && min != 0){
            "$min " + activity.getString(R.string.date_symbol_min)
        } else if (hr != 0 && min == 0){
            "$hr " + activity.getString(R.string.date_symbol_hr)
        }else {
            "$hr " + activity.getString(R.string.date_symbol_hr) +" $min " + activity.getString(R.string.date_symbol_min)
        }
        return strDuration
    }

}
