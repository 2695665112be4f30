/*
 * Runs an onboarding step that collects a new salon's off weekdays, monthly sales goal and
 * business hours, then registers the salon through the Firebase callable function registerSalon.
 * onCreate takes the partly filled SalonCreateReq from the intent and wires up the widgets. The
 * next button writes the chosen values into salonRequest and hands it to saveSalon, which flattens
 * it into a map for callRegisterSalon. The business hours are kept in openInterval and
 * closeInterval as minutes of the day and change only through the popup built in showTimePicker,
 * which animateDialogOpen places on screen. On a successful result goToSalonList closes earlier
 * onboarding screens and opens the salon list with the returned keys.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.ViewUtils.animateStatusBarColor
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.profile.User
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonCreateReq
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.ui.login.IntroActivity
import com.lorbefen.android.ui.login.SalonNewJoinActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast as showToastMessage
import com.lorbefen.android.widget.popup.PopupAnimator
import com.dpro.widgets.WeekdaysPicker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException

import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.HashMap

class OnBoardingMakeSalonActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any click can reach callRegisterSalon, which is its only reader.
     */
    lateinit var functions: FirebaseFunctions

    /**
     * Starts empty and is replaced by the INTENT_SALON_MAKE_REQ extra when present; the next
     * button fills its off days, goal and interval fields before it is sent.
     */
    var salonRequest: SalonCreateReq = SalonCreateReq()
    private var employeeInfo = Employee()
    private var salonInfo = Salon()
    private var userInfo = User()
    private var newSalonExistingCustomersList = arrayListOf<Any>()
    private var newSalonVisitsList = arrayListOf<Any>()
    /**
     * Opening time in minutes after midnight, so 600 is 10:00. It holds a picker value from 0 to
     * 1440 and is multiplied by 60 only when copied into the request.
     */
    var openInterval: Int = 10 * 60
    /**
     * Closing time in the same minute units, so 1200 is 20:00; the picker's confirm handler keeps
     * it above openInterval.
     */
    var closeInterval: Int = 20 * 60
    /**
     * Formatted text of the two intervals, refreshed together with them and shown in the business
     * hours row.
     */
    var openHourString: String = ""
    var closeHourString: String = ""

    /**
     * Only OPEN_TIME's ordinal is used, passed by the business hours row as the type argument of
     * showTimePicker.
     */
    enum class TimePickerMode {
        DEFAULT,
        OPEN_TIME,
        CLOSE_TIME
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lorbefen.android.R.layout.activity_onboarding_makeshop)

        Glide.with(applicationContext)
        functions = FirebaseFunctions.getInstance()

        // back button
        val backIcon = findViewById<ImageView>(R.id.backBtn)
        ViewUtils.expandTouchArea(backIcon, 400)
        backIcon.setSafeOnClickListener {
            finish()
        }

        // setting button
        val settingIcon = findViewById<ImageView>(R.id.settingBtn)
        settingIcon.visibility = View.GONE

        //setup toolbar
        if (supportActionBar != null) supportActionBar?.elevation = 0f
        ViewUtils.getColorCompat(this, R.color.backgroundWhite).also { windowBackground ->
            animateStatusBarColor(window, null, windowBackground, 300)
        }

        when {
            // The extra must hold a SalonCreateReq or the cast throws; without the extra the empty
            // default request is kept.
            intent.hasExtra("INTENT_SALON_MAKE_REQ") -> {
                salonRequest = intent.getSerializableExtra("INTENT_SALON_MAKE_REQ") as SalonCreateReq
            }
        }

        when {
            intent.hasExtra("USER_MODEL") -> {
                // Same pattern as the request: a User extra replaces the default, and a wrong type
                // makes the cast throw.
                userInfo = intent.getSerializableExtra("USER_MODEL") as User
            }
        }

        val weekdaysPicker = findViewById<WeekdaysPicker>(R.id.weekdays)

        // getFirstDayOfWeek yields a Calendar day constant. Only MONDAY gives a Monday-first row;
        // every other value falls back to Sunday first.
        when (DateFormatter2().getFirstDayOfWeek()) {
            Calendar.MONDAY -> {
                weekdaysPicker.setSundayFirstDay(false)
            }
            else -> {
                weekdaysPicker.setSundayFirstDay(true)
            }
        }
        // Sunday is preselected, so the salon is closed on Sundays unless the owner clears it.
        weekdaysPicker.selectDay(Calendar.SUNDAY)

        //initialize the off weekdays text
        val selectedOffWeekdays = weekdaysPicker.getSelectedDaysText()
        // Arrays.toString wraps the names as "[a, b]", and the substring drops the brackets to
        // show "a, b". An empty selection gives "[]" and so an empty label.
        val selectedOffWeekdaysStr = Arrays.toString(selectedOffWeekdays.toTypedArray())
        val selectedDaysOffTextView = findViewById<TextView>(R.id.off_weekdays_text)
        selectedDaysOffTextView.text = selectedOffWeekdaysStr.substring(1, selectedOffWeekdaysStr.length - 1)
        // Rebuilds the label from the picker's own text on every change, using the same formatting
        // as the initial label above.
        weekdaysPicker.setOnWeekdaysChangeListener(object : com.dpro.widgets.OnWeekdaysChangeListener {
            override fun onChange(view: View, clickedDayPosition: Int, selectedDays: List<Int>) {
                val selectedOffWeekdays2 = weekdaysPicker.getSelectedDaysText()
                val selectedOffWeekdaysStr2 = Arrays.toString(selectedOffWeekdays2.toTypedArray())
                selectedDaysOffTextView.text = selectedOffWeekdaysStr2.substring(1, selectedOffWeekdaysStr2.length - 1)
            }
        })

        LogUtils.log("onBoardingMakeSalonActivity : ${salonRequest.currency_code}")

        // A failing currency code is only logged, so the screen still opens.
        try {
            findViewById<CurrencyEditText>(R.id.monthly_goal_textview).setCurrencyCode(salonRequest.currency_code)
        } catch (e: Exception) {
            LogUtils.log("OnBoardingMakeSalonActivity : e : ${e.localizedMessage}")
        }
        // The goal field starts at 1,000,000 formatted by ViewUtils.formatCurrency.
        findViewById<CurrencyEditText>(R.id.monthly_goal_textview).setText(ViewUtils.formatCurrency(1_000_000.0).toString())

        findViewById<Button>(R.id.nextButton).setSafeOnClickListener {

            val currencyEditText = findViewById<CurrencyEditText>(R.id.monthly_goal_textview)
            // A goal of zero or less is not sent. The field is reset to 10_000, a toast asks for a
            // target, and the user has to press next again.
            if (currencyEditText.getRawValue() <= 0.0) {
                findViewById<CurrencyEditText>(R.id.monthly_goal_textview).setValue(10_000L);
                showToast(getString(R.string.msg_Enter_monthly_target_sales))
                return@setSafeOnClickListener
            }

            // getSelectedDays returns Calendar day numbers, with SUNDAY as 1 and SATURDAY as 7,
            // and these map to three-letter keys. Any other number is dropped, so Sunday plus
            // Saturday yields "sun" and "sat".
            val selectedDates = weekdaysPicker.getSelectedDays()
            val daysString = ArrayList<String>()
            for (i in selectedDates) {
                var day : String? = null
                when (i) {
                    1 -> day = "sun"
                    2 -> day = "mon"
                    3 -> day = "tue"
                    4 -> day = "wed"
                    5 -> day = "thu"
                    6 -> day = "fri"
                    7 -> day = "sat"
                }
                if (day != null) {
                    daysString.add(day)
                }
            }

            salonRequest.off_weekdays = daysString
            // The raw currency value is converted with Kotlin's toInt, which drops the fraction
            // and clamps values beyond the Int range to Int.MAX_VALUE.
            salonRequest.monthly_sales_goal = findViewById<CurrencyEditText>(R.id.monthly_goal_textview).getRawValue().toInt()
            // The request stores seconds after midnight: 10:00 is 600 minutes and becomes 36000,
            // and 20:00 becomes 72000.
            salonRequest.open_interval = openInterval * 60
            salonRequest.close_interval = closeInterval * 60

            // Prevents a duplicate registerSalon call while the request is in flight. It is
            // re-enabled in the failure branch and for a result containing "exception". On
            // success the activity finishes.
            findViewById<Button>(R.id.nextButton).setClickable(false)
            saveSalon(salonRequest)
        }

        // Before the picker is ever used, the row shows the default 600 and 1200 minutes in
        // whatever form formatMinutesOfDay gives.
        openHourString = DateFormatter2().formatMinutesOfDay(openInterval, this)
        closeHourString = DateFormatter2().formatMinutesOfDay(closeInterval, this)
        showBusinessHours(openHourString, closeHourString)

        // The tapped row is also the anchor that the popup grows out of in animateDialogOpen.
        findViewById<ConstraintLayout>(R.id.business_hour_layout).setSafeOnClickListener {
            val paramsDate = findViewById<ConstraintLayout>(R.id.business_hour_layout)
            showTimePicker(paramsDate, this, window, TimePickerMode.OPEN_TIME.ordinal)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        LogUtils.log("onRestoreInstanceState : START ")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Copies the request into the string-keyed map the callable receives. Fields read with "as
     * String" or "as Double" must already be non-null, because such a cast throws on null.
     * address_alter is added only when non-null, and the two owner image fields only when
     * non-empty, so otherwise their keys are absent rather than sent as null.
     */
    private fun saveSalon(request: SalonCreateReq) {
        val salonRegistrationData = hashMapOf<String, Any?>(
            "name" to request.name as String,
            "timezone_identifier" to  request.timezone_identifier,
            "currency_code" to request.currency_code,
            "language_code" to  request.language_code,
            "country_code" to request.country_code,
            "address" to request.address,
            "address_detail" to request.address_detail as String)

        if (request.address_alter != null) {
            salonRegistrationData["address_alter"] = request.address_alter as String
        }

        salonRegistrationData["latitude"] =  request.latitude as Double
        salonRegistrationData["longitude"] = request.longitude as Double
        salonRegistrationData["google_place_id"] = request.google_place_id as String
        // Lists and numbers go in as they are; the intervals are already in seconds and the goal
        // is already an Int from the next button.
        salonRegistrationData["expert_keys"] = request.expert_keys
        salonRegistrationData["off_weekdays"] =  request.off_weekdays
        salonRegistrationData["open_interval"] = request.open_interval
        salonRegistrationData["close_interval"] = request.close_interval
        salonRegistrationData["monthly_sales_goal"] = request.monthly_sales_goal
        salonRegistrationData["owner_name"] = request.owner_name as String
        salonRegistrationData["owner_phone"] = request.owner_phone as String

        if (!request.owner_image_full.isNullOrEmpty()) {
            salonRegistrationData["owner_image_full"] = request.owner_image_full as String
        }

        if (!request.owner_image_thumb.isNullOrEmpty()) {
            salonRegistrationData["owner_image_thumb"] = request.owner_image_thumb as String
        }

        salonRegistrationData["created_via"] = request.created_via as String

        // show the progress blocker
        ViewUtils.setViewVisibilityAnimated(findViewById<ConstraintLayout>(R.id.Progress), true, true)
        // Showing and enabling the overlay go together, and both are undone first on each branch
        // of the completion handler.
        findViewById<ConstraintLayout>(R.id.Progress).setEnabled(true)

        // The listener runs once, after the call and its result cast in callRegisterSalon; a
        // failure in either arrives here as an unsuccessful task.
        callRegisterSalon(salonRegistrationData)
                .addOnCompleteListener(object : OnCompleteListener<HashMap<String, String>> {
                    override fun onComplete(task: Task<HashMap<String, String>>) {

                        if (task.isSuccessful) {
                            // hide the progress blocker
                            ViewUtils.setViewVisibilityAnimated(findViewById<ConstraintLayout>(R.id.Progress), false, true)
                            findViewById<ConstraintLayout>(R.id.Progress).setEnabled(false)

                            val result = task.result
                            try {
                                // A result holding an exception key is logged, next is made
                                // clickable again and the user stays on this screen without a
                                // toast.
                                if(result!!.containsKey("exception")) {
                                    LogUtils.log("registerSalonFunction : return result OK but exception")
                                    findViewById<Button>(R.id.nextButton).setClickable(true)
                                }
                                else {
                                    // A success result must carry salon_key and employee_key; if
                                    // either is absent, !! throws into the catch below, which logs
                                    // it.
                                    val salon_key = result["salon_key"]!!
                                    val employee_key = result["employee_key"]!!
                                    LogUtils.log("registerSalonFunction: result : Success : $salon_key -> $employee_key")

                                    // The salon name is passed to App.setSalonName before
                                    // navigating away.
                                    App.setSalonName(request.name)

                                    // go to the salon list
                                    goToSalonList(salon_key, employee_key)
                                }
                            }
                            catch (e: Exception) {
                                LogUtils.log(e.localizedMessage)
                            }
                        }
                        else {
                            // hide the progress blocker
                            ViewUtils.setViewVisibilityAnimated(findViewById<ConstraintLayout>(R.id.Progress), false, true)
                            findViewById<ConstraintLayout>(R.id.Progress).setEnabled(false)
                            // re-enable the next button
                            findViewById<Button>(R.id.nextButton).setClickable(true)
                            // task.exception holds the failure from the call itself or from the
                            // result cast in callRegisterSalon.
                            val e: Exception? = task.exception
                            // Only a FirebaseFunctionsException carries a code and details, so
                            // they are logged just for that type; every failure is logged again
                            // below.
                            if (e is FirebaseFunctionsException) {
                                val code   = e.code //Firebase Exception Code
                                val detail = e.details //Firebase Exception Details
                                LogUtils.log("registerSalonFunction:onFailure  $e -> $code -> $detail")
                            }

                            LogUtils.log("registerSalonFunction:onFailure  $e")
                            // The toast appends the exception text, and Kotlin's toString on a
                            // null exception gives "null".
                            this@OnBoardingMakeSalonActivity.showToast(getString(com.lorbefen.android.R.string.msg_Try_again_with_check_internet) + "\n" + e.toString())
                        }
                    }
                })
    }


    // Removes the popup view from the window
    private fun removeDialogView(dialogView: View) {
        // Two removals with removeViewImmediate: first the dialog's root view through this
        // activity's window manager, then the dialog view itself through the window manager of its
        // own context. Either can throw when the view is not attached to that manager; the only
        // caller catches and logs this.
        val wm1 = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm1.removeViewImmediate(dialogView.rootView)

        if(dialogView != null) {
            val wm2 = dialogView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm2.removeViewImmediate(dialogView)
        }
    }

    // Animates the popup out of the source view and shows it
    private fun animateDialogOpen(sourceView: View, dialog: View, context: Context, window: Window) {

        // Screen metrics come from the source view's Activity window when its context is an
        // Activity, and from the passed window otherwise.
        val globalWindow: Window = when (sourceView.context) {
            is Activity -> (sourceView.context as Activity).window
            is Fragment -> (sourceView.context as Fragment).activity.window
            else -> window
        }

        val displayMetrics = DisplayMetrics()
        // Supplies the screen size in pixels that bounds the popup's target position.
        globalWindow.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth  = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // Source view position and size
        val location = IntArray(2)
        sourceView.getLocationOnScreen(location)
        val config = context.getResources().configuration
        val xAnchor = location[0]
        val yAnchor = location[1]
        val widthAnchor  = sourceView.width
        val heightAnchor = sourceView.height

        // The start point lies a third of the way into the anchor: an anchor at (40, 1500) sized
        // 1000 by 150 gives (373, 1550).
        var xDialog = xAnchor + widthAnchor / 3
        val yDialog = (yAnchor + heightAnchor / 3)

        // 400 by 400 is kept only when measuring throws; an UNSPECIFIED measure gives the dialog's
        // natural size.
        var dialogWidth = 400
        var dialogHeight = 400
        try {
            dialog.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            dialogWidth = dialog.getMeasuredWidth()
            dialogHeight = dialog.getMeasuredHeight()
        }
        catch(e: Exception) {
            LogUtils.log("openDateHourPicker() : dialog.measure : Failed:")
        }

        // In RTL the edge corrections below still apply, but to the centered x.
        if(config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // In RTL the x position is replaced outright to center the dialog. For a 1080px screen
            // and a 400px dialog this gives 340.
            xDialog = (screenWidth - dialogWidth) / 2
        }

        // The scale animation starts from the anchor's size as a fraction of the dialog's.
        val scaleX = widthAnchor.toFloat() / dialogWidth
        val scaleY = heightAnchor.toFloat() / dialogHeight

        // Keep the popup inside the screen
        var xDialogPos = xDialog + 30 //Fine Tune
        // 100 is also the top used when the point 30 above the start is itself above 100.
        var yDialogPos = 100 //Fine Tune
        // A target x below 100 is moved to 100 right of the start point. One whose right side plus
        // a 100 margin passes the screen width is pulled back to leave that margin. On a 1080 wide
        // screen, a 600 wide dialog starting at 373 first aims at 403, reaches 1103 and lands at
        // 380.
        if(xDialogPos < 100) {
            xDialogPos = xDialog + 100 // Left edge correction
        }
        else if((xDialogPos + dialogWidth + 100) > screenWidth) {
            xDialogPos = (screenWidth - dialogWidth - 100) // Right edge correction
        }

        // Vertically the popup aims 30 above the start point. If its bottom would pass 300 above
        // the screen bottom, it is placed wholly above the start point instead: with y 1550 on a
        // 1920 high screen, a 500 high dialog would end at 2020, past 1620, so it goes to 1550 -
        // 500 - 30 = 1020.
        val yDialogPos2 = (yDialog - 30)
        if(yDialogPos2 < 100) {
            //UseDefault
        }
        else if((yDialogPos2 + dialogHeight) > (screenHeight - 300)) {
            // Display Overflow Correction
            yDialogPos = (yDialog - dialogHeight - 30)
        }
        else {
            yDialogPos = yDialogPos2
        }


        LogUtils.log("onEventClick: width: $screenWidth, height : $screenHeight \t w1: $widthAnchor, h1 : $heightAnchor")
        LogUtils.log("onEventClick: x1: $xDialog, y1 : $yDialog \t w1: $widthAnchor, h1 : $heightAnchor")
        LogUtils.log("onEventClick: x2: $xDialogPos, y2 : $yDialogPos \t w2: $dialogWidth, h2 : $dialogHeight")

        // Both scale animators start from the smaller ratio, so the growth is uniform. With a 1000
        // by 150 anchor and a 600 by 500 dialog the ratios are 1.67 and 0.3, so the popup scales
        // from 0.3 to 1.
        val scaleMinAnimator:ValueAnimator   = ValueAnimator.ofFloat(*floatArrayOf(minOf(scaleX, scaleY), 1f)); scaleMinAnimator.addUpdateListener { dialog.scaleX = it.animatedValue as Float }
        val scaleFactorAnimator:ValueAnimator   = ValueAnimator.ofFloat(*floatArrayOf(minOf(scaleX, scaleY), 1f)); scaleFactorAnimator.addUpdateListener { dialog.scaleY = it.animatedValue as Float }
        val xPosMinAnimator:ValueAnimator = ValueAnimator.ofFloat(*floatArrayOf(xDialog.toFloat(), xDialogPos.toFloat())); xPosMinAnimator.addUpdateListener { dialog.x = it.animatedValue as Float }
        val yPosMinAnimator:ValueAnimator = ValueAnimator.ofFloat(*floatArrayOf(((yDialog).toFloat()), yDialogPos.toFloat())); yPosMinAnimator.addUpdateListener { dialog.y = it.animatedValue as Float }

        val alphaAnimator:ObjectAnimator = ObjectAnimator.ofFloat(dialog, "alpha", 0.0f, 1.0f)
        val elevationAnimator:ObjectAnimator = ObjectAnimator.ofFloat(dialog, "elevation", 0.0f, 64.0f)

        val animatorSet = AnimatorSet()
        // All six run together for 300 ms, moving the dialog from the start point to the clamped
        // target. Over that time it goes from transparent to opaque, from flat to elevation 64,
        // and from the reduced scale to full size.
        animatorSet.playTogether(xPosMinAnimator, yPosMinAnimator, alphaAnimator, scaleMinAnimator, scaleFactorAnimator, elevationAnimator)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.start()

        // Show the popup
        val popupAnimator = PopupAnimator(context)
        // The PopupAnimator gets the same start point and ratios as the animator set. Its cancel
        // and swipe-dismiss listeners are empty, so those paths change no state in this activity.
        popupAnimator.setView(dialog)
        popupAnimator.setStartPosition(xDialog.toFloat(), yDialog.toFloat(), scaleX, scaleY)
        popupAnimator.setFlingVelocity(0.02F)
        popupAnimator.setOnCancelListener { }
        popupAnimator.setOnSwipeDismissListener { _, _ -> }
        popupAnimator.build(false).show(context)
    }

    /**
     * Calls the registerSalon HTTPS callable with the map and turns its result into a string map.
     * The cast checks only that data is a HashMap, not its element types, and it throws when data
     * is null or of another type. task.result rethrows the call's own failure, and any throw
     * inside continueWith makes the returned task fail with that exception.
     */
    private fun callRegisterSalon(data: HashMap<String, Any?>): Task<HashMap<String, String>> {
        return functions.getHttpsCallable("registerSalon")
                .call(data)
                .continueWith { task ->
                    @Suppress("UNCHECKED_CAST")
                    val response = task.result?.data as HashMap<String, String>
                    response
                }
    }

    /**
     * Inflates the working hours popup with two half-hour wheels and preselects the current
     * openInterval and closeInterval. On confirm it normalises the pair, stores it, refreshes the
     * row and removes the popup.
     */
    private fun showTimePicker(sourceView: View, context: Context, window: Window, type: Int) {

        // The wheels report a turn only, so Done without one keeps the shown hours.
        var openHour = openInterval
        var openHourText = ""
        var closeHour = closeInterval
        var closeHourText = ""

        // Inflated without a parent; animateDialogOpen and the PopupAnimator put it on screen.
        val dialog = LayoutInflater.from(context).inflate(R.layout.popup_picker_open_end_hour, null)
        dialog.findViewById<TextView>(R.id.titleText).setText(getString(R.string.title_Working_hours))
        dialog.findViewById<TextView>(R.id.activateText).setVisibility(View.GONE)
        dialog.findViewById<Switch>(R.id.push_daily_switch).setVisibility(View.GONE)

        val startHourPicker = dialog.findViewById<PickerView>(R.id.pickerView_openhour)
        val endHourPicker = dialog.findViewById<PickerView>(R.id.pickerView_closehour)


        // Font size
        startHourPicker.setTextSize(ViewUtils.scaleDpToPx(20F, context).toInt())
        endHourPicker.setTextSize(ViewUtils.scaleDpToPx(20F, context).toInt())

        //Use Hour Item (Half Hour Interval)
        startHourPicker.setItems(HourItem.buildHalfHourList(this),
                object : PickerView.OnValueChangedListener<HourItem> {
                    // Runs on each wheel turn and writes into locals captured by the confirm
                    // handler; the fields change only on confirm.
                    override fun onValueChanged(item: HourItem) {
                        openHour = item.getValue()
                        openHourText = item.getText()
                    }
                })

        //Use Hour Item (Half Hour Interval)
        endHourPicker.setItems(HourItem.buildHalfHourList(this),
                object : PickerView.OnValueChangedListener<HourItem> {
                    // Same as the opening wheel, for the closing value.
                    override fun onValueChanged(item: HourItem) {
                        closeHour = item.getValue()
                        closeHourText = item.getText()
                    }
                })

        // Default selected hour

        val startHourSelected = openInterval
        val endHourSelected = closeInterval

        // Each search scans all 49 items and keeps the last match. A value off the half-hour grid
        // leaves index 0, which is 00:00, while the defaults 600 and 1200 give indices 20 and 40.
        var pastIndex = 0
        for ((index, hourItem) in HourItem.buildHalfHourList(this).withIndex()) {
            if (startHourSelected == hourItem.getValue())  {
                pastIndex = index
            }
        }

        var startIndex2 = 0
        for ((index, hourItem) in HourItem.buildHalfHourList(this).withIndex()) {
            if (endHourSelected == hourItem.getValue())  {
                startIndex2 = index
            }
        }

        // Sets the wheels to the current hours, which the confirm handler uses unless a wheel is
        // turned.
        startHourPicker.setSelectedItemPosition(pastIndex)
        endHourPicker.setSelectedItemPosition(startIndex2)


        // Confirm button
        dialog.findViewById<ConstraintLayout>(R.id.poptip_button_container).setSafeOnClickListener { view ->
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY) //Haptic Feedback

            // The close time must be after the open time
            if(closeHour <= openHour) closeHour = openHour + 30

            // Opening at 24:00 becomes 23:30 ~ 24:00
            if(openHour == 1440) {
                // An opening of 1440 with a close of 1200 first becomes a close of 1470 above,
                // then is reset here to 1410 ~ 1440, which keeps both ends on the 0 to 1440 grid.
                openHour = 1440 - 30
                closeHour = 1440
            }

            // Closing at 00:00 becomes 00:00 ~ 00:30
            if(closeHour == 0) {
                openHour = 0
                closeHour = 30
            }

            // The fields are written only here, so closing the popup without confirming leaves the
            // shown hours as they were.
            openInterval  = openHour
            closeInterval = closeHour
            // The text is rebuilt from the stored minutes, so any normalised value is shown as
            // stored rather than as last picked.
            openHourText  = DateFormatter2().formatMinutesOfDay(openInterval, this)
            closeHourText = DateFormatter2().formatMinutesOfDay(closeInterval, this)
            openHourString = openHourText
            closeHourString = closeHourText

            showBusinessHours(openHourString, closeHourString)

            try {
                // this line is very important to prevent leaked error
                dialog.setOnTouchListener(null)
                // Removal errors are only logged, and the new hours stay applied.
                removeDialogView(dialog)
            } catch (e: Exception) {
                LogUtils.log(e.toString())
            }
        }
        //Animate
        animateDialogOpen(sourceView, dialog, context, window)
    }

        /**
         * Finishes whichever of SalonInfoEditActivity, IntroActivity and SalonNewJoinActivity has
         * a live instance, then opens SalonListActivity with the keys under SALON_KEY and
         * EMPLOYEE_KEY and finishes itself.
         */
        fun goToSalonList(salonKey: String, employeeKey: String) {
            // Finish SalonInfoEditActivity
            SalonInfoEditActivity.getInstance()?.let {
                LogUtils.log("SalonInfoEditActivity FINISHED!!!")
                it.finish()
            }

            // Finish IntroActivity
            IntroActivity.instance?.let {
                LogUtils.log("IntroActivity FINISHED!!!")
                it.finish()
            }

            // Finish SalonNewJoinActivity
            SalonNewJoinActivity.getInstance()?.let {
                LogUtils.log("SalonNewJoinActivity FINISHED!!!")
                it.finish()
            }


            val i = Intent(this, SalonListActivity::class.java)
            i.putExtra("SALON_KEY", salonKey)
            i.putExtra("EMPLOYEE_KEY", employeeKey)
            startActivity(i)
            finish()
        }


        /**
         * One wheel entry: PickerView shows the formatted label through getText, and the listeners
         * and index searches read the minutes after midnight through getValue.
         */
        class HourItem(private val text: String, private val value: Int) : PickerView.PickerItem {
            override fun getText(): String { return text }
            fun getValue(): Int { return value }

            companion object {
                // Times of day from 00:00 to 24:00 in 30 minute steps
                fun buildHalfHourList(context: Context): List<HourItem> {
                    // 0..1440 step 30 includes both ends, giving 49 items; 24:00 is a valid
                    // choice, which the confirm handler handles for the opening time.
                    val list: MutableList<HourItem> = ArrayList()
                    for (i in 0..1440 step 30) {
                        list.add(HourItem(DateFormatter2().formatMinutesOfDay(i, context), i))
                    }
                    return list
                }
            }
        }

        fun showToast(event: String) {
            showToastMessage(event)
        }

        //Preview hours
        fun showBusinessHours(openHourString: String, closeHourString: String) {
            // Shows the pair as "open ~ close", using the text that formatMinutesOfDay produced
            // for each interval.
            val startDayOfWeekTextView = findViewById<TextView>(R.id.business_hour_value)
            startDayOfWeekTextView.text = "$openHourString ~ $closeHourString"
        }
    }
