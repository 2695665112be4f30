/*
 * Shows a salon's working hours for each weekday, lets the user change one day in a floating
 * picker popup, and writes the result to the Firebase Realtime Database. onCreate takes the salon
 * and its key from App.currentSalon and fills the rows from the cached setting. It then attaches a
 * value listener on the salon node, and each snapshot replaces mSalonSetting and mSalon.setting
 * and rebinds the rows. Tapping a row opens openWorkhourDialog with that day's Workhour; its
 * buttons pass minute values to setWorkingDayOff or setWorkingTime, which update the row text at
 * once and write the day node and an updated_at stamp. The listener is removed in onPause and
 * onDestroy and attached again in onResume.
 */
package com.lorbefen.android.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.LayoutDirection
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonSetting
import com.lorbefen.android.model.Workhour
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import com.lorbefen.android.widget.popup.PopupAnimator
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.util.ArrayList
import kotlin.math.min

class TimeSettingActivity: BaseActivity() {

    //ui
    private val mSundayText by lazy { findViewById<TextView>(R.id.time_sunday) }
    private val mMondayText by lazy { findViewById<TextView>(R.id.time_monday) }
    private val mTuesdayText by lazy { findViewById<TextView>(R.id.time_tuesday) }
    private val mWednesdayText by lazy { findViewById<TextView>(R.id.time_wednesday) }
    private val mThursdayText by lazy { findViewById<TextView>(R.id.time_thursday) }
    private val mFridayText by lazy { findViewById<TextView>(R.id.time_friday) }
    private val mSaturdayText by lazy { findViewById<TextView>(R.id.time_saturday) }

    //database
    private var mSalonDBRef : DatabaseReference? = null
    /**
     * Paired with mSalonDBRef: listenSalon sets both and detachListeners removes this listener
     * from that reference. Neither field is reset to null afterwards.
     */
    private var mSalonDBListener : ValueEventListener? = null

    //data
    enum class WeekDay {
        /**
         * Ordinals matter here: all is 0 and sun through sat are 1 through 7. setWorkingDayOff and
         * setWorkingTime switch on the ordinal and store it as the weekday field, so reordering
         * the entries changes the data that is saved.
         */
        all,
        sun,
        mon,
        tue,
        wed,
        thu,
        fri,
        sat
    }

    /**
     * Filled by bindWorkhours with eight names (indices 0 to 7). Entries are appended on every
     * bind and never cleared, so all reads by index see the names from the first bind.
     */
    private var dayTitles : ArrayList<String> = arrayListOf()
    /**
     * Replaced from App.currentSalon in onCreate. Its setting is swapped for each snapshot, and
     * the row click handlers read workhours from it when tapped.
     */
    private var mSalon : Salon = Salon()
    /**
     * Empty until onCreate reads App.currentSalon.key; listenSalon and both save methods build the
     * salon node path from it.
     */
    private var mSalonKey : String = ""
    /**
     * Written only by applyDayRow, once per day, so it holds the last day bound. The click
     * handlers and the dialog use locals or parameters of their own instead.
     */
    private var mWorkhour: Workhour = Workhour()
    /**
     * Set from each snapshot through setSalonSetting. The save methods stamp updated_at on it, in
     * seconds, before writing that value to the database.
     */
    private var mSalonSetting: SalonSetting = SalonSetting()

    /**
     * The lazy row views resolve on first access, which must come after setContentView. The save
     * methods reach them through these getters.
     */
    fun getSundayText() = mSundayText
    fun getMondayText() = mMondayText
    fun getTuesdayText() = mTuesdayText
    fun getWednesdayText() = mWednesdayText
    fun getThursdayText() = mThursdayText
    fun getFridayText() = mFridayText
    fun getSaturdayText() = mSaturdayText
    fun getSalon() = mSalon
    fun getSalonSetting() = mSalonSetting
    fun setSalonSetting(setting: SalonSetting) {
        mSalonSetting = setting
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_setting)

        val titleText1 = findViewById<TextView>(R.id.toolbarTitle)
        ViewUtils.applyTitleStyle(titleText1)
        // Salon and key must be set before bindWorkhours and listenSalon run below, because both
        // read them.
        mSalon = App.currentSalon.salon
        mSalonKey = App.currentSalon.key

        val backButton = findViewById<ImageView>(R.id.backBtn)
        backButton.setSafeOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.title_Working_hours)
        TextStyler(null, FontWeight.TITLE , findViewById(R.id.toolbarTitle))

        // INVISIBLE keeps the button's space in the toolbar layout while hiding it.
        findViewById<ImageView>(R.id.settingBtn).visibility = View.INVISIBLE

        // Fills the rows from the cached salon right away; the listener attached next rebinds them
        // when the database delivers data.
        bindWorkhours(mSalon.setting)

        listenSalon(mSalonKey)
    }

    /**
     * Builds localized day titles, attaches a click handler to each row, then fills every row's
     * text and color from mSettings. It runs from onCreate and again for every snapshot.
     */
    private fun bindWorkhours(mSettings: SalonSetting) {
        for (i in 0..7) {

            // Worked example: with no decrement, i = 0 gives j = 7 and i = 1..7 give j = 1..7.
            // When getFirstDayOfWeek() returns 2, every j drops by one, so i = 0 gives 6 and i = 1
            // gives 0. In both cases entries 0 and 7 receive the same name.
            var j = if (i == 0) 7 else i
            if (DateFormatter2().getFirstDayOfWeek() == 2) j--
            if (j < 0) j = 7
            val dw = DateFormatter2().getDayOfWeekName(j, true)
            LogUtils.log("TimeSettingActivity : $i -> $j -> $dw" )
            dayTitles.add(dw)

        }

        // Titles use indices 0 to 6, with Sunday at 0. openWorkhourDialog reads Sunday's title at
        // index 7, which holds the same name.
        findViewById<TextView>(R.id.time_monday_title).text = dayTitles[1]
        findViewById<TextView>(R.id.time_tuesday_title).text = dayTitles[2]
        findViewById<TextView>(R.id.time_wednesday_title).text = dayTitles[3]
        findViewById<TextView>(R.id.time_thursday_title).text = dayTitles[4]
        findViewById<TextView>(R.id.time_friday_title).text = dayTitles[5]
        findViewById<TextView>(R.id.time_saturday_title).text = dayTitles[6]
        findViewById<TextView>(R.id.time_sunday_title).text = dayTitles[0]


        findViewById<ConstraintLayout>(R.id.time_sunday_layout).setSafeOnClickListener {
            // The lookup runs at tap time, so it sees the setting from the latest snapshot. The !!
            // throws if the map has no entry for the key.
            val mWorkhour = mSalon.setting.workhours["sun"]
            openWorkhourDialog(findViewById(R.id.time_sunday), WeekDay.sun, mWorkhour!!, this ,window)
        }

        findViewById<ConstraintLayout>(R.id.time_monday_layout).setSafeOnClickListener {
            val mWorkhour = mSalon.setting.workhours["mon"]
            openWorkhourDialog(findViewById(R.id.time_monday), WeekDay.mon, mWorkhour!!, this, window)
        }

        findViewById<ConstraintLayout>(R.id.time_tuesday_layout).setSafeOnClickListener {
            val mWorkhour = mSalon.setting.workhours["tue"]
            openWorkhourDialog(findViewById(R.id.time_tuesday), WeekDay.tue, mWorkhour!!, this, window)
        }

        findViewById<ConstraintLayout>(R.id.time_wednesday_layout).setSafeOnClickListener {
            val mWorkhour = mSalon.setting.workhours["wed"]
            openWorkhourDialog(findViewById(R.id.time_wednesday), WeekDay.wed, mWorkhour!!, this, window)
        }

        findViewById<ConstraintLayout>(R.id.time_thursday_layout).setSafeOnClickListener {
            val mWorkhour = mSalon.setting.workhours["thu"]
            openWorkhourDialog(findViewById(R.id.time_thursday), WeekDay.thu, mWorkhour!!, this, window)
        }

        findViewById<ConstraintLayout>(R.id.time_friday_layout).setSafeOnClickListener {
            val mWorkhour = mSalon.setting.workhours["fri"]
            openWorkhourDialog(findViewById(R.id.time_friday), WeekDay.fri, mWorkhour!!, this, window)
        }

        findViewById<ConstraintLayout>(R.id.time_saturday_layout).setSafeOnClickListener {
            val mWorkhour = mSalon.setting.workhours["sat"]
            openWorkhourDialog(findViewById(R.id.time_saturday), WeekDay.sat, mWorkhour!!, this, window)
        }

        // binding
        fun applyDayRow(key: String, viewId: Int) {
            // The cast throws if the key is missing from workhours. Each call overwrites the
            // mWorkhour field.
            mWorkhour = mSettings.workhours[key] as Workhour
            val view = findViewById<TextView>(viewId)
            if (mWorkhour.is_day_off) {
                view.text = getString(R.string.sub_Day_off)
                view.setTextColor(ContextCompat.getColor(this, R.color.colorTodayTab))
            } else {
                // The intervals are stored as seconds of the day; formatSecondsOfDay renders open
                // and close joined by " ~ ".
                val t = "${DateFormatter2().formatSecondsOfDay(mWorkhour.open_interval, findViewById(R.id.subtitle_business_hour))} ~ " +
                        DateFormatter2().formatSecondsOfDay(mWorkhour.close_interval, findViewById(R.id.subtitle_business_hour))
                view.text = t
                view.setTextColor(ContextCompat.getColor(this, R.color.bornBlack))
            }
        }

        applyDayRow("sun", R.id.time_sunday)
        applyDayRow("mon", R.id.time_monday)
        applyDayRow("tue", R.id.time_tuesday)
        applyDayRow("wed", R.id.time_wednesday)
        applyDayRow("thu", R.id.time_thursday)
        applyDayRow("fri", R.id.time_friday)
        applyDayRow("sat", R.id.time_saturday)

    }


    /**
     * Builds the open and close hour picker popup for one day and wires its switch, its done
     * button and its apply-to-all button. The working values k and j are in minutes. Both buttons
     * normalize them before saving, and the popup is then shown through animateDialogIn.
     */
    private fun openWorkhourDialog(sourceView: View, m: WeekDay, e: Workhour, context: Context, window: Window) {
        // Converts stored seconds to minutes; for example an open_interval of 32400 gives k = 540.
        var k = e.open_interval/60
        var j = e.close_interval/60
        val dialog: View = LayoutInflater.from(context).inflate(R.layout.popup_picker_open_end_hour, null)

        dialog.findViewById<TextView>(R.id.titleText).text = getString(R.string.title_Working_hours)
        val openHourPickerView = dialog.findViewById<PickerView>(R.id.pickerView_openhour)
        val closeHourPickerView = dialog.findViewById<PickerView>(R.id.pickerView_closehour)

        openHourPickerView.textSize = ViewUtils.dpToPx(20F, context).toInt()
        closeHourPickerView.textSize = ViewUtils.dpToPx(20F, context).toInt()

        dialog.findViewById<TextView>(R.id.applyAllDaysButton).apply {
            visibility = View.VISIBLE
        }

        dialog.findViewById<Switch>(R.id.push_daily_switch).apply {
            visibility = View.VISIBLE
        }

        dialog.findViewById<TextView>(R.id.activateText).apply {
            visibility = View.VISIBLE
        }

        val pushSwitch = dialog.findViewById<Switch>(R.id.push_daily_switch)
        // The switch starts from the stored day-off flag, and applyDayOffState is run once so the
        // pickers and the apply-all button match it before any toggle.
        pushSwitch.isChecked = e.is_day_off
        applyDayOffState(e.is_day_off, openHourPickerView, closeHourPickerView, dialog, e)

        // Each toggle writes is_day_off on e, which is the Workhour taken from
        // mSalon.setting.workhours. The in-memory setting therefore changes before either button
        // is pressed.
        dialog.findViewById<Switch>(R.id.push_daily_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            applyDayOffState(isChecked, openHourPickerView, closeHourPickerView, dialog, e)
        }

        val mWeekDay = m
        val mTitles = dayTitles
        // Maps the day to its dayTitles index: sun to 7, mon to sat to 1 to 6. Only WeekDay.all
        // falls to -1, which leaves the default title and button text in place.
        val mDayIndex = when (mWeekDay) {
            WeekDay.sun -> 7
            WeekDay.mon -> 1
            WeekDay.tue -> 2
            WeekDay.wed -> 3
            WeekDay.thu -> 4
            WeekDay.fri -> 5
            WeekDay.sat -> 6
            else -> -1
        }

        if(mDayIndex >= 0) {
            dialog.findViewById<TextView>(R.id.titleText).text = mTitles[mDayIndex]
            dialog.findViewById<TextView>(R.id.doneButton).text = String.format(context.getString(R.string.btn_Apply_s), mTitles[mDayIndex])
        }

        // Scrolling a picker stores the chosen item's minute value in k (open) or j (close). The
        // done and apply-all handlers read these.
        openHourPickerView.setItems(TimeItem.createTimeItems(this)) {
            k = it.value
        }

        closeHourPickerView.setItems(TimeItem.createTimeItems(this)) {
            j = it.value
        }

        // Items run in 30-minute steps, so a stored time off that grid, for example k = 545, is
        // not found. indexOfFirst returns -1, which is raised to 0, the first item.
        openHourPickerView.selectedItemPosition = TimeItem
            .createTimeItems(this)
            .indexOfFirst { it.value == k }
            .coerceAtLeast(0)

        closeHourPickerView.selectedItemPosition = TimeItem
            .createTimeItems(this)
            .indexOfFirst { it.value == j }
            .coerceAtLeast(0)

        //ok
        dialog.findViewById<TextView>(R.id.doneButton).setSafeOnClickListener {
            // Normalization trace: k = 540, j = 540 gives j = 570. k = 1320, j = 60 gives j =
            // 1350. An open of 1440 becomes 1410 to 1440, so close always ends up after open.
            it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            if(j == k) j = k + 30
            if(j < k) j = k + 30
            if(k == 1440) {
                j = 1440
                k = 1440 - 30
            }
            if(j == 0) {
                k = 0
                j = 30
            }
            // With the switch on, the day is saved as a day off and the picked times are still
            // stored; with it off, the formatted times are shown and saved.
            if(dialog.findViewById<Switch>(R.id.push_daily_switch).isChecked) {
                setWorkingDayOff(m, k, j)
            } else {
                val openString = DateFormatter2().formatMinutesOfDay(k, this)
                val endString = DateFormatter2().formatMinutesOfDay(j, this)

                LogUtils.log("WorkingDaySettingDialog : $openString -> $endString")
                setWorkingTime(m, openString, endString, k, j)
            }
            // Any exception from the window removal is logged here and not rethrown.
            try {
                dialog.setOnTouchListener(null)
                removeDialog(dialog)
            }
            catch (e: Exception){
                LogUtils.log(e.toString())
            }
        }

        //all
        dialog.findViewById<TextView>(R.id.applyAllDaysButton).setSafeOnClickListener {
            // Same normalization as the done button. The result is then written to all seven days
            // as working hours, and the switch state is not read. The button is hidden while the
            // switch is on.
            if(j == k) j = k + 30
            if(j < k) j = k + 30
            if(k == 1440) {
                j = 1440
                k = 1440 - 30
            }
            if(j == 0) {
                k = 0
                j = 30
            }
            val openString = DateFormatter2().formatMinutesOfDay(k, this)
            val endString = DateFormatter2().formatMinutesOfDay(j, this)

            LogUtils.log("WorkingDaySettingDialog : $openString -> $endString")
            // WeekDay.all has ordinal 0, which takes the branch in setWorkingTime that writes
            // every day.
            setWorkingTime(WeekDay.all, openString, endString, k, j)

            try {
                dialog.setOnTouchListener(null)
                removeDialog(dialog)
            }
            catch (e: Exception){
                LogUtils.log(e.toString())
            }
        }

        animateDialogIn(sourceView, dialog, context, window)

    }

    /**
     * Removes the root of the popup view through the activity's WindowManager, then the view
     * itself through its own context's WindowManager. Both callers wrap this in try, so a failure
     * in either step is only logged.
     */
    private fun removeDialog(dialog: View){
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.removeViewImmediate(dialog.getRootView())
        val wmMain = dialog.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wmMain.removeViewImmediate(dialog)
    }

    /**
     * Animates the popup from a point inside the tapped row to a target clamped to the screen,
     * then shows it through PopupAnimator. Scale, position, alpha and elevation all animate over
     * 300 ms.
     */
    private fun animateDialogIn(sourceView: View, dialog: View, context : Context, window : Window){
        val configuration = context.resources.configuration
        val mWindow = when {
            sourceView.context is Activity -> (sourceView.context as Activity).window
            sourceView.context is Fragment -> (sourceView.context as Fragment).activity.window
            else -> window
        }
        val metrics = DisplayMetrics()
        mWindow.windowManager.defaultDisplay.getMetrics(metrics)
        val globalWidth = metrics.widthPixels
        val globalHeight = metrics.heightPixels
        val location = IntArray(2)
        sourceView.getLocationOnScreen(location)
        var x1 = location[0]
        var y1 = location[1]
        val w1 = sourceView.width
        val h1 = sourceView.height
        // The start point is a third of the way into the row. For example, a row at (0, 800) sized
        // 1080x150 gives x1 = 360 and y1 = 850.
        x1 += (w1 / 3)
        y1 += (h1 / 3)
        var w2 = 400
        var h2 = 400
        try{
            // measure(0, 0) passes UNSPECIFIED specs, so the popup reports its own preferred size.
            // If measuring throws, 400x400 is kept.
            dialog.measure(0, 0)
            w2 = dialog.getMeasuredWidth()
            h2 = dialog.getMeasuredHeight()
        }catch (e : Exception){
            LogUtils.log("openDateHourPicker() : dialog.measure : Failed:")
        }
        // In right-to-left layouts the popup is centered horizontally, both at the start and at
        // the target.
        if(configuration.layoutDirection == LayoutDirection.RTL) x1 = (globalWidth - w2) / 2
        val scaleN1 = 100
        val scaleP1 = 100
        // The division is on Ints before toFloat, so each scale is a whole number. For example w1
        // = 1080 and w2 = 900 give 1, and h1 = 150 and h2 = 1200 give 0, so startScale is 0.
        val scaleX = (w1 / w2).toFloat()
        val scaleY = (h1 / h2).toFloat()
        val startScale = min(scaleX, scaleY)
        // The target sits 30 px right of and 30 px above the start, then is clamped so the popup
        // stays at least 100 px from each side edge.
        var x2 = x1 + 30
        var y2 = y1 - 30
        if(configuration.layoutDirection == LayoutDirection.RTL) x2 = (globalWidth - w2) / 2
        else if(x2 < scaleN1) x2 = x1 + scaleN1
        else if(x2 + w2 + scaleN1 > globalWidth) x2 = globalWidth - w2 - scaleN1
        // If the popup would extend into the bottom 300 px it is placed above the start point. For
        // example, height 2200, y1 = 1500 and h2 = 900 give y2 = 1470, and 1470 + 900 exceeds
        // 1900, so y2 = 1500 - 900 - 30 = 570.
        if(y2 < scaleN1) y2 = scaleP1
        else if(y2 + h2 > globalHeight - (scaleN1 * 3)) y2 = y1 - h2 - 30
        LogUtils.log("onEventClick: width: $globalWidth, height : $globalHeight \t w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x1: $x1, y1 : $y1 \t w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x2: $x2, y2 : $y2 \t w2: $w2, h2 : $h2")
        // The same animated value drives scaleX and scaleY, so the popup grows evenly from
        // startScale to 1.
        val sX = ValueAnimator.ofFloat(startScale, 1f).apply {
            addUpdateListener { animation ->
                dialog.scaleX = animation.animatedValue as Float
                dialog.scaleY = animation.animatedValue as Float
            }
        }
        val tX = ValueAnimator.ofFloat(x1.toFloat(), x2.toFloat()).apply {
            addUpdateListener { animation ->
                dialog.x = animation.animatedValue as Float
            }
        }
        val tY = ValueAnimator.ofFloat(y1.toFloat(), y2.toFloat()).apply {
            addUpdateListener { animation ->
                dialog.y = animation.animatedValue as Float
            }
        }
        val alphaAnim = ObjectAnimator.ofFloat(dialog, View.ALPHA, 0f, 1f)
        val elevationAnim = ObjectAnimator.ofFloat(dialog, "elevation", 0f, 64F)
        // All five animators run together and share one interpolator and duration.
        AnimatorSet().apply {
            playTogether(tX, tY, alphaAnim, sX, elevationAnim)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300 // Animation duration in milliseconds
            start()
        }

        // Show the dialog as a floating popup starting at the source view
        val popup = PopupAnimator(context)
        // The start position and scales passed here are the same values the AnimatorSet above
        // starts from.
        popup.setView(dialog)
        popup.setStartPosition(x1.toFloat(), y1.toFloat(), scaleX, scaleY)
        // The low fling velocity lets a light swipe close the popup. Because
        // the popup is not cancelable, it closes only through the apply buttons.
        popup.setFlingVelocity(0.02f)
        // These handlers are empty, so cancel and swipe events run no code here. Saving happens
        // only in the done and apply-all handlers.
        popup.setOnCancelListener { }
        popup.setOnSwipeDismissListener { _, _ -> }
        popup.setCancelable(false).show(context)
    }

    /**
     * Greys out and disables both pickers when the day is marked off and fades the apply-all
     * button out; unchecking reverses all of this. The flag is then copied onto the given
     * Workhour.
     */
    private fun applyDayOffState(
        isChecked: Boolean,
        openHourPickerView: PickerView,
        closeHourPickerView: PickerView,
        dialog: View,
        mWorkhour : Workhour
    ) {
        // On fade-out the button becomes INVISIBLE only after the alpha reaches 0. On fade-in it
        // is made VISIBLE before the alpha rises, so it is never clickable while hidden.
        val animation = if (isChecked) {
            openHourPickerView.alpha = 0.5f
            closeHourPickerView.alpha = 0.5f
            openHourPickerView.isClickable = false
            closeHourPickerView.isClickable = false
            openHourPickerView.isEnabled = false
            closeHourPickerView.isEnabled = false

            // Fade out the apply-to-all button
            dialog.findViewById<TextView>(R.id.applyAllDaysButton).animate()
                .alpha(0.0f)
                .withEndAction {
                    dialog.findViewById<TextView>(R.id.applyAllDaysButton).visibility = View.INVISIBLE
                }

        } else {
            openHourPickerView.alpha = 1.0f
            closeHourPickerView.alpha = 1.0f
            openHourPickerView.isClickable = true
            closeHourPickerView.isClickable = true
            openHourPickerView.isEnabled = true
            closeHourPickerView.isEnabled = true

            // Fade in the apply-to-all button
            dialog.findViewById<TextView>(R.id.applyAllDaysButton).animate()
                .alpha(1.0f)
                .withStartAction {
                    dialog.findViewById<TextView>(R.id.applyAllDaysButton).visibility = View.VISIBLE
                }

        }

        // Start the animation
        animation.start()
        // The Workhour passed in is the shared map entry from mSalon.setting, so this changes the
        // cached setting directly.
        mWorkhour.is_day_off = isChecked
    }

    /**
     * Marks one day, or with WeekDay.all every day, as a day off. It updates the row text and
     * color first, writes the day node under workhours, then stamps updated_at on the salon node.
     */
    fun setWorkingDayOff(weekDay: WeekDay, start_time_min : Int, end_time_min: Int) {
        val mWeekDay = weekDay
        val dataBaseRef = DataService().salonNode(mSalonKey)!!.child("workhours")
        val slRef = DataService().salonNode(mSalonKey)!!
        val newWorkhour = Workhour()
        newWorkhour.is_day_off = true
        // Minutes are stored as seconds of the day, for example 540 becomes 32400, matching the
        // division by 60 in openWorkhourDialog.
        newWorkhour.open_interval = start_time_min * 60
        newWorkhour.close_interval = end_time_min * 60
        // For a single day the weekday is the ordinal, so sun is 1 and sat is 7. The all branch
        // below assigns the same numbers day by day.
        if(mWeekDay.ordinal != 0) {
            newWorkhour.weekday = mWeekDay.ordinal
        }
        val newColor = ContextCompat.getColor(this, R.color.colorTodayTab)
        val newText = getString(R.string.sub_Day_off)
        // One Workhour object is reused across the all branch; its weekday and key are changed
        // before each serialize and write.
        when(mWeekDay.ordinal) {
            0 -> {
                // Day : Sunday
                getSundayText().text = newText
                getSundayText().setTextColor(newColor)
                newWorkhour.weekday = 1
                newWorkhour.key = "sun"
                // updateChildren merges the serialized fields into the existing day node, so
                // fields not present in the map are kept.
                dataBaseRef.child("sun").updateChildren(FireModelConverter.serialize(newWorkhour))
                // Day : Monday
                getMondayText().text = newText
                getMondayText().setTextColor(newColor)
                newWorkhour.weekday = 2
                newWorkhour.key = "mon"
                dataBaseRef.child("mon").updateChildren(FireModelConverter.serialize(newWorkhour))
                // Day : Tuesday
                getTuesdayText().text = newText
                getTuesdayText().setTextColor(newColor)
                newWorkhour.weekday = 3
                newWorkhour.key = "tue"
                dataBaseRef.child("tue").updateChildren(FireModelConverter.serialize(newWorkhour))
                // Day : Wednesday
                getWednesdayText().text = newText
                getWednesdayText().setTextColor(newColor)
                newWorkhour.weekday = 4
                newWorkhour.key = "wed"
                dataBaseRef.child("wed").updateChildren(FireModelConverter.serialize(newWorkhour))
                // Day : Thursday
                getThursdayText().text = newText
                getThursdayText().setTextColor(newColor)
                newWorkhour.weekday = 5
                newWorkhour.key = "thu"
                dataBaseRef.child("thu").updateChildren(FireModelConverter.serialize(newWorkhour))
                // Day : Friday
                getFridayText().text = newText
                getFridayText().setTextColor(newColor)
                newWorkhour.weekday = 6
                newWorkhour.key = "fri"
                dataBaseRef.child("fri").updateChildren(FireModelConverter.serialize(newWorkhour))
                // Day : Saturday
                getSaturdayText().text = newText
                getSaturdayText().setTextColor(newColor)
                newWorkhour.weekday = 7
                newWorkhour.key = "sat"
                dataBaseRef.child("sat").updateChildren(FireModelConverter.serialize(newWorkhour))

            }
            1 -> {
                // Day : Sunday
                getSundayText().text = newText
                getSundayText().setTextColor(newColor)
                newWorkhour.key = "sun"
                dataBaseRef.child("sun").updateChildren(FireModelConverter.serialize(newWorkhour))

            }
            2 -> {
                // Day : Monday
                getMondayText().text = newText
                getMondayText().setTextColor(newColor)
                newWorkhour.key = "mon"
                dataBaseRef.child("mon").updateChildren(FireModelConverter.serialize(newWorkhour))
            }
            3 -> {
                // Day : Tuesday
                getTuesdayText().text = newText
                getTuesdayText().setTextColor(newColor)
                newWorkhour.key = "tue"
                dataBaseRef.child("tue").updateChildren(FireModelConverter.serialize(newWorkhour))
            }
            4 -> {
                // Day : Wednesday
                getWednesdayText().text = newText
                getWednesdayText().setTextColor(newColor)
                newWorkhour.key = "wed"
                dataBaseRef.child("wed").updateChildren(FireModelConverter.serialize(newWorkhour))
            }
            5 -> {
                // Day : Thursday
                getThursdayText().text = newText
                getThursdayText().setTextColor(newColor)
                newWorkhour.key = "thu"
                dataBaseRef.child("thu").updateChildren(FireModelConverter.serialize(newWorkhour))
            }
            6 -> {
                // Day : Friday
                getFridayText().text = newText
                getFridayText().setTextColor(newColor)
                newWorkhour.key = "fri"
                dataBaseRef.child("fri").updateChildren(FireModelConverter.serialize(newWorkhour))
            }
            7 -> {
                // Day : Saturday
                getSaturdayText().text = newText
                getSaturdayText().setTextColor(newColor)
                newWorkhour.key = "sat"
                dataBaseRef.child("sat").updateChildren(FireModelConverter.serialize(newWorkhour))
            }
        }
        // Stored as whole seconds in a Double; for example 1234567 ms becomes 1234.0.
        mSalonSetting.updated_at = (System.currentTimeMillis() / 1000).toDouble()
        slRef.updateChildren(mapOf("updated_at" to mSalonSetting.updated_at))
    }

    /**
     * Saves working hours for one day or for all days, with is_day_off false. The formatted
     * strings are used only for the row text, and the minute values are stored as seconds. It
     * follows the same order as setWorkingDayOff: rows first, then day nodes, then updated_at.
     */
    fun setWorkingTime(weekDay: WeekDay, start_time : String, end_time: String, start_time_min: Int, end_time_min: Int) {
        val mWeekDay = weekDay
        LogUtils.log("setWorkingTime : ${mWeekDay.ordinal} : $start_time:$start_time_min --> $end_time:$end_time_min")
        val dataBaseRef = DataService().salonNode(mSalonKey)!!.child("workhours")
        val slRef = DataService().salonNode(mSalonKey)!!
        val newWorkhour = Workhour()
        newWorkhour.is_day_off = false
        newWorkhour.open_interval = start_time_min * 60
        newWorkhour.close_interval = end_time_min * 60
        if(mWeekDay.ordinal != 0) {
            newWorkhour.weekday = mWeekDay.ordinal
        }
        val newColor = ContextCompat.getColor(this, R.color.bornBlack)
        val newText = "$start_time ~ $end_time"
        when(mWeekDay.ordinal) {
            0 -> {
                // Day : Sunday
                getSundayText().text = newText
                getSundayText().setTextColor(newColor)
                newWorkhour.weekday = 1
                newWorkhour.key = "sun"
                // setValue replaces the whole day node with the serialized Workhour, unlike the
                // merge used for days off.
                dataBaseRef.child("sun").setValue(FireModelConverter.serialize(newWorkhour))
                // Day : Monday
                getMondayText().text = newText
                getMondayText().setTextColor(newColor)
                newWorkhour.weekday = 2
                newWorkhour.key = "mon"
                dataBaseRef.child("mon").setValue(FireModelConverter.serialize(newWorkhour))
                // Day : Tuesday
                getTuesdayText().text = newText
                getTuesdayText().setTextColor(newColor)
                newWorkhour.weekday = 3
                newWorkhour.key = "tue"
                dataBaseRef.child("tue").setValue(FireModelConverter.serialize(newWorkhour))
                // Day : Wednesday
                getWednesdayText().text = newText
                getWednesdayText().setTextColor(newColor)
                newWorkhour.weekday = 4
                newWorkhour.key = "wed"
                dataBaseRef.child("wed").setValue(FireModelConverter.serialize(newWorkhour))
                // Day : Thursday
                getThursdayText().text = newText
                getThursdayText().setTextColor(newColor)
                newWorkhour.weekday = 5
                newWorkhour.key = "thu"
                dataBaseRef.child("thu").setValue(FireModelConverter.serialize(newWorkhour))
                // Day : Friday
                getFridayText().text = newText
                getFridayText().setTextColor(newColor)
                newWorkhour.weekday = 6
                newWorkhour.key = "fri"
                dataBaseRef.child("fri").setValue(FireModelConverter.serialize(newWorkhour))
                // Day : Saturday
                getSaturdayText().text = newText
                getSaturdayText().setTextColor(newColor)
                newWorkhour.weekday = 7
                newWorkhour.key = "sat"
                dataBaseRef.child("sat").setValue(FireModelConverter.serialize(newWorkhour))

            }
            1 -> {
                // Day : Sunday
                getSundayText().text = newText
                getSundayText().setTextColor(newColor)
                newWorkhour.key = "sun"
                dataBaseRef.child("sun").setValue(FireModelConverter.serialize(newWorkhour))

            }
            2 -> {
                // Day : Monday
                getMondayText().text = newText
                getMondayText().setTextColor(newColor)
                newWorkhour.key = "mon"
                dataBaseRef.child("mon").setValue(FireModelConverter.serialize(newWorkhour))
            }
            3 -> {
                // Day : Tuesday
                getTuesdayText().text = newText
                getTuesdayText().setTextColor(newColor)
                newWorkhour.key = "tue"
                dataBaseRef.child("tue").setValue(FireModelConverter.serialize(newWorkhour))
            }
            4 -> {
                // Day : Wednesday
                getWednesdayText().text = newText
                getWednesdayText().setTextColor(newColor)
                newWorkhour.key = "wed"
                dataBaseRef.child("wed").setValue(FireModelConverter.serialize(newWorkhour))
            }
            5 -> {
                // Day : Thursday
                getThursdayText().text = newText
                getThursdayText().setTextColor(newColor)
                newWorkhour.key = "thu"
                dataBaseRef.child("thu").setValue(FireModelConverter.serialize(newWorkhour))
            }
            6 -> {
                // Day : Friday
                getFridayText().text = newText
                getFridayText().setTextColor(newColor)
                newWorkhour.key = "fri"
                dataBaseRef.child("fri").setValue(FireModelConverter.serialize(newWorkhour))
            }
            7 -> {
                // Day : Saturday
                getSaturdayText().text = newText
                getSaturdayText().setTextColor(newColor)
                newWorkhour.key = "sat"
                dataBaseRef.child("sat").setValue(FireModelConverter.serialize(newWorkhour))
            }
        }
        mSalonSetting.updated_at = (System.currentTimeMillis() / 1000).toDouble()
        slRef.updateChildren(mapOf("updated_at" to mSalonSetting.updated_at))

        // Only this save path sets RESULT_OK; saving a day off leaves the activity result
        // unchanged.
        setResult(RESULT_OK)
    }

    //toast
    fun showToast(event: String){
        // Routes to the showToast helper, with this activity as the context; used by the snapshot
        // listener to report parse errors.
        showToast(this, event)
    }

    /**
     * Attaches a value listener to the salon node built from mSalonKey. Each snapshot is parsed as
     * a SalonSetting, stored in mSalonSetting and mSalon.setting, and the rows are rebound.
     */
    fun listenSalon(salonKey: String) {

        // onCreate and onResume both call this, so the previous listener is removed first and only
        // one stays attached.
        detachListeners()
        val mSalonRef = DataService().salonNode(mSalonKey)!!
        mSalonDBRef = mSalonRef

        mSalonDBListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing node is ignored, and the rows keep their current values.
                if(dataSnapshot.exists()){
                    try {
                        val mModel = FireModelConverter.fromSnapshot(
                            dataSnapshot,
                            SalonSetting::class.java
                        )
                        // A null parse result makes !! throw; the catch below reports it as a
                        // toast, like any other failure in parsing or binding.
                        setSalonSetting(mModel!!)
                        mSalon.setting = getSalonSetting()
                        bindWorkhours(getSalonSetting())

                    }catch (e : Exception){
                        showToast(e.toString())
                    }
                }
            }
            // Errors such as a cancelled read are ignored; the rows keep their last bound values.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        }

        // Firebase delivers the current value right after attaching and again on each change under
        // the salon node.
        mSalonDBRef!!.addValueEventListener(mSalonDBListener as ValueEventListener)


    }


    override fun onDestroy(){
        super.onDestroy()
        // Removes the listener attached last; it may already have been removed in onPause.
        detachListeners()
    }

    override fun onPause() {
        super.onPause()
        // Stops updates while the activity is not in the foreground; onResume attaches a new
        // listener.
        detachListeners()
    }

    override fun onResume() {
        super.onResume()
        // Reattaches using the key read in onCreate.
        listenSalon(mSalonKey)
    }

    /**
     * Removes the stored listener from the stored reference if both are set. The fields are left
     * as they are, so a later call removes the same listener again.
     */
    private fun detachListeners(){
        //Remove Listener
        if(mSalonDBRef != null)
        {
            if(mSalonDBListener != null){
                mSalonDBRef!!.removeEventListener(mSalonDBListener as ValueEventListener)
                LogUtils.log("TimeSettingActivity : detachListeners() mSalonDBListener Detached")
            }
        }
        LogUtils.log("TimeSettingActivity : detachListeners() ALL Detached")
    }

    /**
     * A picker entry that pairs a displayed time label with its value in minutes from midnight;
     * the dialog reads value into k and j.
     */
    class TimeItem(private val text: String, val value: Int) : PickerView.PickerItem {
        override fun getText() = text

        companion object {
            fun createTimeItems(context: Context): List<TimeItem> {
                val items = mutableListOf<TimeItem>()
                // 0 to 1440 in steps of 30 gives 49 items, so 24:00 can be chosen as a closing
                // time.
                for (minutes in 0..1440 step 30) {
                    items.add(TimeItem(DateFormatter2().formatMinutesOfDay(minutes, context), minutes))
                }
                return items
            }
        }
    }





}
