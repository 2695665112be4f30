/*
 * Lets the user pick a start time for an event on one day: a horizontal week calendar chooses the
 * date, the Firebase callable function "getDayTimetables" returns that day's timeslots, and a
 * RecyclerView inside a bottom sheet lists them. onCreate reads the event, employee and customer
 * from the intent args, falling back to App's current salon and employee. It derives the duration
 * from the event's end minus begin, then loads the timetable. Each date change, show-all toggle or
 * return from the time settings screen calls loadDayTimetables again, which replaces dayTimetable
 * and redraws through updateTimeSlots. Tapping a slot either saves the new time at once
 * (CHANGE_EVENT) or opens the confirm screen with request code 230 and passes its result back to
 * the caller, while the bottom sheet's state and slide callbacks drive the overlay, show-all bar
 * and expand icon animations.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.adapter.TimeslotAdapter
import com.lorbefen.android.data.EventPairCallback
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.ReservationEvent
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.DayTimetable
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.Timeslot
import com.lorbefen.android.model.Workhour
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.DateFormatter
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.EventConfirmArgs
import com.lorbefen.android.utils.EventEditMode
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.SelectEventTimeArgs
import com.lorbefen.android.utils.ServiceListHelper
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.SheetState
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import com.lorbefen.android.weekviewhorz.WeekCalendar
import com.lorbefen.android.weekviewhorz.WeekCalendarListener
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.firebase.functions.HttpsCallableResult
import com.google.gson.Gson
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_time_select.*

class SelectEventTimeActivity : BaseActivity(), TimeslotAdapter.Listener {
    // Assigned in onCreate before the first loadDayTimetables call; callGetDayTimetables reads it,
    // so that order must be kept.
    lateinit var functions: FirebaseFunctions
    // Created in onCreate with the still-empty dayTimetable; updateTimeSlots hands it each newly
    // loaded timetable.
    lateinit var adapter: TimeslotAdapter
    // Holds the moment onCreate ran; its time becomes defaultDate, the day from which
    // start_day_modifier is counted for every request.
    lateinit var defaultDateCalendar: Calendar

    // When true, the request sets is_ignore_schedule and is_ignore_workhour and clears
    // is_filter_past. The switch listener and the show-all button both write it before reloading.
    var showAllChecked = false

    // Taken from args.selectType; in onItemClicked CHANGE_EVENT saves the event directly, and
    // every other mode goes through the confirm screen.
    var eventMode = EventEditMode.MAKE_NEW_EVENT
    // Null when the args carry no date, in which case the current time is used as the selected
    // day.
    private var selectedCalendar: Calendar? = null

    private val args: SelectEventTimeArgs by lazy {
        SelectEventTimeArgs.fromIntent(intent)
    }

    private var salon = Salon()
    private var salonKey = ""
    private var employee = Employee()
    private var employeeKey = ""
    private var customer = Customer()
    private var customerKey = ""
    private var event = Event()
    private var eventKey = ""
    // Set in setupBottomSheet from args.collapsedPadding plus one, or 4.5 when that is null. It
    // shrinks the tablet peek height and is passed on to EventConfirmArgs.
    private var sheetScale = 0.0
    // The last slideOffset seen by onSlide; the delayed runnable there compares it with the offset
    // it captured to tell which way the sheet is moving.
    private var sheetOffset = 0f

    // end_at minus begin_at of the passed event, truncated to Int. It is sent unchanged as
    // timeslot_duration and is also shown in the toolbar subtitle; an event with equal begin and
    // end gives 0.
    private var duration = 0

    private var pairs =
        ArrayList<Pair<String, Service>>()

    // Replaced after each successful request, or reset to an empty DayTimetable when parsing
    // fails; a failed request leaves the previous value in place.
    var dayTimetable = DayTimetable()

    // The day currently shown. Toggles and the return from time settings reload this day, not the
    // day the screen opened on.
    var selectedDate = Date()
    // Only used as the initial highlighted day of the week calendar; when no date was passed it
    // keeps its own field value from construction.
    private var selectedTimestamp = Date()
    private var defaultDate = Date()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_select)

        ViewUtils.setNavigationBarLightIcons(toolbarTitle)
        ViewUtils.setNavigationBarWhite(window)

        backBtn.setSafeOnClickListener {
            finish()
        }

        functions = FirebaseFunctions.getInstance()

        salon = App.currentSalonPair.salon
        salonKey = App.currentSalonPair.key
        // The employee from the args wins. The key comes from that employee's key, and from
        // App.currentEmployee when the key is null, even if the employee object itself came from
        // the args.
        employee = args.employee ?: App.currentEmployee.employee
        employeeKey = employee.key ?: App.currentEmployee.key

        eventMode = args.selectType

        // With no customer in the args, an empty Customer and an empty key are used; onItemClicked
        // then sends no CustomerPair when saving.
        customer = args.customer ?: Customer()
        customerKey = customer.key ?: ""

        event = args.event
        eventKey = event.key ?: ""

        selectedCalendar = args.selectedDate

        // Example: begin_at 3600 and end_at 5400 give a duration of 1800.
        duration = (event.end_at - event.begin_at).toInt()

        if (pairs.isNotEmpty()) {
            ServiceListHelper().getServiceNames2(this, event)
        } else {
            getString(R.string.msg_Touch_to_enter)
        }

        val durationText = getString(R.string.title_service_Duration) +
                " : ${DateFormatter2().formatMinutesDuration(duration, toolbarSub_duration)}"

        // defaultDate and, when no date was passed, selectedDate both come from this one Calendar,
        // so the first request's start_day_modifier is computed between two equal moments.
        defaultDateCalendar = Calendar.getInstance()
        defaultDate = defaultDateCalendar.time
        if (selectedCalendar != null) {
            selectedDate = selectedCalendar?.time ?: Date()
            selectedTimestamp = selectedCalendar?.time ?: Date()
        } else {
            selectedDate = defaultDateCalendar.time
        }

        // The toSeconds result is scaled by 1000 below, so the title formatter gets the same
        // millisecond scale that onDateSelected passes as date.time.
        val timestamp = selectedCalendar?.let { DateFormatter2().toSeconds(it) }

        if (timestamp != null) {
            toolbarTitle.text = DateFormatter().formatDateWithDefaultLocale(
                (timestamp * 1000).toLong(),
                "yyyy.MMMM.d.EEEE"
            )
        } else {
            toolbarTitle.text = DateFormat.getDateInstance().format(selectedDate)
        }

        toolbarSub_duration.text = durationText
        TextStyler(null, FontWeight.TITLE, toolbarTitle)
        TextStyler(null, null, toolbarSub_duration)

        // The calendar offers twelve months back and twelve months forward from now.
        val endDate = Calendar.getInstance()
        endDate.add(Calendar.MONTH, 12)
        val startDate = Calendar.getInstance()
        startDate.add(Calendar.MONTH, -12)

        // init horizontalCalendar
        val horizontalCalendar = WeekCalendar.Builder(this, R.id.time_select_calendar)
        // The calendar opens highlighted on selectedTimestamp, which is the passed date or the
        // construction time.
        with(horizontalCalendar) {
            from(startDate.time)
            to(endDate.time)
            button_style = 7
            button_day_format = "EEE"
            button_date_format = "d"
            button_month_format = "MMM"

            long_click = true
            week_of_day_style = false
            defaultTime(selectedTimestamp)
        }

        val calendar = horizontalCalendar.build()

        LogUtils.logger.log(
            "Default Date " + DateFormat.getDateInstance().format(selectedDate)
        )

        // On each selection the title, selectedDate and timeslot list are updated, and the list is
        // reloaded with the current show-all flag.
        calendar.setCalendarListener(object : WeekCalendarListener {
            override fun onDateSelected(date: Date, position: Int) {
                val dateStr = DateFormat.getDateInstance().format(date)
                LogUtils.logger.log("horizontalCalendar : onDateSelected : $dateStr")

                // date.time is already in milliseconds, so no scaling is applied here, unlike the
                // initial title at 153.
                val timestamp = date.time.toDouble()

                toolbarTitle.text = DateFormatter().formatDateWithDefaultLocale(
                    (timestamp).toLong(),
                    "yyyy.MMMM.d.EEEE"
                )
                // Qualified with the activity because the code runs inside the listener object.
                this@SelectEventTimeActivity.selectedDate = date
                loadDayTimetables(selectedDate, showAllChecked)
                TextStyler(null, null, toolbarTitle)
            }
        })

        // Only a logged-in manager may open the time settings. Those settings are started with
        // request code 231, and onActivityResult reloads the current day when they return
        // RESULT_OK.
        setting_time.setSafeOnClickListener {

            // Checks the logged-in employee, not the employee whose timeslots are shown.
            if (!App.loggedEmployee.employee.is_manager) {
                ViewUtils.showSnackbar(
                    getString(R.string.msg_Needs_manager_authority),
                    setting_time,
                    Snackbar.LENGTH_SHORT
                )
                return@setSafeOnClickListener
            }
            val intent = Intent(this, TimeSettingActivity::class.java)
            startActivityForResult(intent, 231)
        }

        switch_show_alltime.setOnCheckedChangeListener { _, isChecked ->
            showAllChecked = isChecked
            loadDayTimetables(selectedDate, showAllChecked)
        }

        ViewUtils.animateCornerRadius(showalltime_bt_container, 0f, 50f)
        // The button only turns show-all on. If the switch was off, setting isChecked also fires
        // the switch listener, so the day is requested twice; if it was already on, it is
        // requested once.
        showalltime_bt_container.setSafeOnClickListener {
            showAllChecked = true
            switch_show_alltime.isChecked = showAllChecked
            loadDayTimetables(selectedDate, showAllChecked)
        }

        infoText_help.setSafeOnClickListener {
            ViewUtils.showHelpPopup(
                infoText_help,
                getString(R.string.title_Help),
                getString(R.string.help_desc_show_all_time_slots),
                "",
                this,
                window,
                this,
                lifecycle,
                ""
            )
        }

        ViewUtils.expandTouchArea(
            infoText_help,
            20
        )

        ViewUtils.expandTouchArea(
            backBtn,
            40
        )

        // setHasStableIds is set before the adapter is attached to the list, as RecyclerView
        // requires; the ids come from TimeslotAdapter.
        adapter = TimeslotAdapter(dayTimetable, this)
        adapter.setHasStableIds(true)

        with(timeslot_list) {
            adapter = this@SelectEventTimeActivity.adapter
            setHasFixedSize(true)
            layoutManager =
                WrapContentLinearLayoutManager(this@SelectEventTimeActivity, RecyclerView.VERTICAL, false)
            // Sized from the timetable as it is at creation, before any load has replaced it.
            setItemViewCacheSize(dayTimetable.timeslots.size)
            isDrawingCacheEnabled = true
        }

        // The first load starts before the sheet is laid out; its result arrives asynchronously
        // through the completion listener.
        loadDayTimetables(selectedDate, showAllChecked)
        setupBottomSheet()
    }

    // Fades the outer overlay in and makes a tap on it close the screen. It picks the sheet's peek
    // height and opening state from the service select mode, tablet layout and soft keys, and
    // registers the callback that keeps the sheet state and animations in step.
    private fun setupBottomSheet() {
        com.github.florent37.kotlin.pleaseanimate.please(800L, com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.QUAD_IN_OUT)) { val anim = this;
            anim.animate(touch_outside).toBe{ val expectations = this;
                expectations.alpha(1.0f)
            }
        }.start()
        touch_outside.setSafeOnClickListener {
            closeActivity()
        }

        val translateSheetDownBy = ViewUtils.scaleDpToPx(16f, this).toInt()

        val bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet_rounded)

        // set deault Sheet scale before sheet calculation: Based on screen height
        sheetScale = args.collapsedPadding?.plus(1) ?: 4.5

        // Three cases: EDIT_SERVICE opens expanded with peek 0 and hides the show-all bar, a
        // tablet opens collapsed with the peek nearly at full screen height, and any other phone
        // opens expanded with a fixed dp peek. Tablet example: a screen of 2000 px, a 16 dp offset
        // of 32 px and a sheetScale of 4.5 give 2000 - 144 = 1856 px.
        val targetSheetHeight: Int
        if (ServiceListReorderActivity.serviceSelectMode == ServiceSelectMode.EDIT_SERVICE) {
            showalltime_container.visibility = View.GONE
            setSheetState(SheetState.EXPANDED)
            targetSheetHeight = 0
            ViewUtils.animateCornerRadius(bottom_sheet_rounded, 50f, 0f)
        } else {
            if (SalonMainActivity.isTabletLayout(this) && ServiceListReorderActivity.serviceSelectMode != ServiceSelectMode.EDIT_SERVICE) {
                targetSheetHeight =
                    (ViewUtils.getScreenHeight(this) - translateSheetDownBy * sheetScale).toInt()
                bottomSheetBehavior.setGestureInsetBottomIgnored(true)
                setSheetState(SheetState.COLLAPSED)
            } else {
                // The peek is 450 dp on devices without soft keys and 620 dp with them, converted
                // to pixels on the next step.
                val extraHeightForNoSoftKeys = if (!ViewUtils.hasSoftKeys(this)) {
                    450f
                } else {
                    // hasSoftKeys = true
                    620f
                }
                targetSheetHeight = ViewUtils.scaleDpToPx(extraHeightForNoSoftKeys, this).toInt()

                setSheetState(SheetState.EXPANDED)
                ViewUtils.animateCornerRadius(bottom_sheet_rounded, 50f, 0f)
            }
        }

        // Set after every branch has chosen targetSheetHeight, so the peek matches the state
        // setSheetState just applied.
        bottomSheetBehavior.setPeekHeight(targetSheetHeight)
        val hasSoftKeys = ViewUtils.hasSoftKeys(this)

        val padding = if (hasSoftKeys) {
            ViewUtils.scaleDpToPx(0f, this).toInt()
        } else { // not hasSoftKeys (no softkeys)
            ViewUtils.scaleDpToPx(0f, this).toInt()
        }

        showalltime_container.setPadding(0, 0, 0, padding)
        bottomSheetBehavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {

            // The layout request is posted so it runs after the behavior finishes its state
            // change. HIDDEN closes the screen, COLLAPSED and EXPANDED re-run setSheetState to
            // bring the icon, corners and status bar in line with a state reached by dragging, and
            // other states are ignored.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                bottom_sheet_rounded.post {
                    bottom_sheet_rounded.requestLayout()
                    bottom_sheet_rounded.invalidate()
                    LogUtils.logger.log("ServiceListReorderActivity : newState: $newState")
                }

                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        closeActivity()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        if (SalonMainActivity.isTabletLayout(this@SelectEventTimeActivity))
                            setSheetState(SheetState.COLLAPSED)
                        setSheetState(SheetState.COLLAPSED)
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        setSheetState(SheetState.EXPANDED)
                    }
                    else -> {
                    }
                }
            }

            // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded), as
            // BottomSheetBehavior reports it.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                val delayPeriod: Long = 0

                // fades the overlay and moves the "show all" bar while the sheet slides
                val slideAnimation = com.github.florent37.kotlin.pleaseanimate.please(delayPeriod, null, { val anim = this;
                    anim.animate(touch_outside).toBe{ val expectations = this;
                        expectations.alpha(0.0f)
                    }
                    anim.animate(showalltime_container).toBe{ val expectations = this;
                        expectations.bottomOfItsParent(-200.0f)
                    }
                })

                // The runnable reads sheetOffset 150 ms later, when newer slides may have updated
                // it, so the difference shows the direction and speed of the drag.
                sheetOffset = slideOffset
                Handler().postDelayed({
                    // Example: the offset moves from 0.40 to 0.45 within the delay, giving (0.45 -
                    // 0.40) * 10 = 0.5, which stays inside the clamp and sets the icon fraction to
                    // 0.5 * 0.5 + 0.5 = 0.75. Any change of 0.1 or more is clamped to a fraction
                    // of 0 or 1.
                    var blurAmount = (sheetOffset - slideOffset) * 10
                    if (blurAmount > 1) {
                        blurAmount = 1.0f
                    } else if (blurAmount < -1) {
                        blurAmount = -1.0f
                    }

                    // The icon follows the drag only while the user is still dragging; settling
                    // states leave it to setSheetState.
                    if (BottomSheetBehavior.from(bottom_sheet_rounded).state == BottomSheetBehavior.STATE_DRAGGING) {
                        sw_expand_icon.setFraction(blurAmount * 0.5f + 0.5f, false)
                    }
                }, 150)

                val percentScale = 100f
                // Example: slideOffset -0.62 gives 0.62 * 100 / 620 = 0.1; above the collapsed
                // position the value turns negative.
                slideAnimation.setPercent(-1 * slideOffset * percentScale / 620)

                // Example: a fully expanded sheet at offset 1.0 gives 1 / 400 * 100 = 0.25 of the
                // way to zero translation.
                com.github.florent37.kotlin.pleaseanimate.please(delayPeriod, null, { val anim = this;
                    anim.animate(bottom_sheet_rounded).toBe{ val expectations = this;
                        expectations.translationY(0.0f)
                        expectations.translationX(0.0f)
                        expectations.translationZ(0.0f)
                    }
                }).setPercent(slideOffset / 400 * percentScale)
            }
        })
    }

    // Called from the overlay tap and from the HIDDEN sheet state; it finishes without setting a
    // result.
    fun closeActivity() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume with the salon key read in onCreate.
        App.logScreenView(ScreenName.select_event_begin_at, this, salonKey)
    }

    fun showMessage(event: String) {
        showToast(this, event)
    }

    // Hands the current dayTimetable to the adapter and refreshes the whole list. When the day is
    // off or has no slots, it shows the empty panel with either a day-off note or the salon's
    // working hours for that weekday, and animates the clock.
    private fun updateTimeSlots(date: Date) {

        val result =
            dayTimetable

        adapter.setDayTimeTable(result)
        LogUtils.logger.log("SelectEventTimeAcivity : updateTimeSlot () : mDayTimetable.size : ${dayTimetable.timeslots.size}")

        adapter.notifyDataSetChanged()

        // Both cases share the empty panel; only the day-off case also shows the dayOff view.
        if (dayTimetable.is_day_off || dayTimetable.timeslots.size == 0) { // day off or no timeslots
            val calendar = Calendar.getInstance()
            val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            val hour = calendar[Calendar.HOUR]

            empty_dayoff.visibility = View.VISIBLE

            if (dayTimetable.is_day_off) {
                dayOff.visibility = View.VISIBLE
                no_item_desc.text =
                    getString(R.string.title_Working_hours) +
                            ": " + getString(R.string.sub_Day_off)

            } else {
                dayOff.visibility = View.GONE

                val selectedDate = date.time
                // The weekday is formatted with Locale.US and lower-cased, e.g. "mon", so the
                // workhours lookup key does not depend on the device language.
                val weekday = SimpleDateFormat("EEE", Locale.US).format(selectedDate)
                val workinghourOpenClose =
                    salon.setting.workhours[weekday.toLowerCase()] as Workhour
                var openclose = ""
                openclose += DateFormatter2().formatHourMinute(
                    workinghourOpenClose.open_interval,
                    no_item_desc
                )

                openclose += " ~ " + DateFormatter2().formatHourMinute(
                    workinghourOpenClose.close_interval,
                    no_item_desc
                )

                no_item_desc.text = getString(R.string.title_Working_hours) + ": " + openclose
            }

            // In this branch the list is only non-empty on a day off that still has slots; then
            // the clock points to the current time, otherwise it spins.
            if (adapter.itemCount == 0) {
                clock.animateIndeterminate()
            } else {
                clock.animateToTime(hourOfDay, minute)
            }

            // move the clock to a random time after a second
            Handler().postDelayed({
                // randomHour is in [0, 23) and the added 1 makes the hour 1 to 23; the minute is 1
                // to 59. Example: a random value of 0.5 for both gives hour (11.5 + 1) → 12 and
                // minute (29.5 + 1) → 30.
                val randomHour = Math.random() * 23
                val randomMinute = (Math.random() * 59 + 1).toInt()
                clock.animateToTime((randomHour + 1).toInt(), randomMinute)
            }, 1000)
        } else {
            empty_dayoff.visibility = View.GONE
            dayOff.visibility = View.GONE
        }
    }

    // Builds a one-day request for the selected employee and salon and calls the function. On
    // success it parses the first timetable into dayTimetable and redraws; on failure it only logs
    // and shows a toast.
    private fun loadDayTimetables(date: Date, isShowAllChecked: Boolean) {

        val startDayModifier = DateFormatter2().getDaysBetweenDates(defaultDate, date)
        // isPastDay is true whenever startDayModifier is zero or more, and the next line forces it
        // false when show-all is on.
        var isPastDay = (startDayModifier >= 0)
        isPastDay = if (isShowAllChecked) false else isPastDay
        LogUtils.logger.log("displayTimeSlotsFunction : " +
                    "$startDayModifier" + " \t isPastDay: $isPastDay, \t isShowAllChecked:" +
                    " $isShowAllChecked] \t -> Duration: ${duration.toDouble()} \t -> interval : 1800.0")

        LogUtils.logger.log(
            "displayTimeSlotsFunction : " +
                    "employeeKey: $employeeKey" +
                    " \t salonKey: $salonKey"
        )

        // timeslot_interval converts the calendar setting times 60; e.g. a
        // day_new_event_resolution of 30 gives 1800.0. The same show-all flag drives both ignore
        // flags.
        val dayTimetableRequest =
            hashMapOf<String, Any>(
                "employee_key" to employeeKey,
                "salon_key" to salonKey,
                "start_day_modifier" to startDayModifier,
                "days" to 1,
                "timeslot_duration" to duration.toDouble(),
                "timeslot_interval" to (SalonMainActivity.calendarSetting.day_new_event_resolution * 60).toDouble(),
                "is_ignore_schedule" to isShowAllChecked,
                "is_ignore_workhour" to isShowAllChecked,
                "is_filter_past" to isPastDay
            )

        // The loader is hidden again in both completion branches, so each request that completes
        // clears it.
        ViewUtils.setViewVisibilityAnimated(loaderLayout, true, true)

        callGetDayTimetables(dayTimetableRequest)
            .addOnCompleteListener(object :
                OnCompleteListener<ArrayList<DayTimetable>> {
                override fun onComplete(task: Task<ArrayList<DayTimetable>>) {
                    // On failure dayTimetable and the list keep their previous contents; the toast
                    // appends the exception text to the message.
                    if (!task.isSuccessful) {
                        ViewUtils.setViewVisibilityAnimated(loaderLayout, false, true)
                        val e = task.exception
                        if (e is FirebaseFunctionsException) {
                            val code = e.code
                            val details = e.details

                            LogUtils.logger.log("getDayTimetables:onFailure  $e -> $code -> $details")
                        }
                        LogUtils.logger.log("getDayTimetables:onFailure  $e")

                        this@SelectEventTimeActivity.showMessage(
                            getString(R.string.msg_Try_again_with_check_internet) + "\n" + e
                        )
                        return

                    } else {
                        ViewUtils.setViewVisibilityAnimated(loaderLayout, false, true)
                        val result = task.result
                        // The request asks for one day, so only the first element is used; an
                        // empty list throws inside the try, is logged and leaves an empty timetable.
                        LogUtils.logger.log("getDayTimetables:Output  number of result : ${result!!.size}")
                        try {
                            // The callable result arrives as decoded generic data, so the first
                            // element is serialized back to JSON and read as a DayTimetable to get
                            // typed fields.
                            val gson = Gson()
                            val jsonTimetable =
                                gson.toJson(result[0])
                            dayTimetable =
                                gson.fromJson(jsonTimetable, DayTimetable::class.java)
                        } catch (e: Exception) {
                            LogUtils.logger.log(e.localizedMessage)
                            dayTimetable = DayTimetable()
                        }
                        // Runs even when parsing failed, then showing an empty timetable for the
                        // chosen day.
                        this@SelectEventTimeActivity.updateTimeSlots(date)

                        LogUtils.logger.log("result : $result")
                    }
                }
            })
    }

    // Calls the "getDayTimetables" callable and converts its result in a continuation. The cast to
    // ArrayList<DayTimetable> is unchecked because of type erasure, so the elements stay as the
    // SDK decoded them until the Gson step in the caller. A failed call makes task.result throw,
    // and continueWith turns that into a failed Task for the listener.
    private fun callGetDayTimetables(data: HashMap<String, Any>):
            Task<ArrayList<DayTimetable>> {
        return functions
            .getHttpsCallable("getDayTimetables")
            .call(data)
            .continueWith(Continuation<
                    HttpsCallableResult,
                    ArrayList<DayTimetable>
                    >
            { task: Task<HttpsCallableResult> ->
                val result = task.result
                result!!.data as ArrayList<DayTimetable>
            })
    }

    // Both branches copy the tapped slot's begin_at and end_at into the shared event before acting
    // on it.
    override fun onItemClicked(v: View, position: Int, timeSlotNative: Timeslot) {

        if (eventMode == EventEditMode.CHANGE_EVENT) {
            event.begin_at = timeSlotNative.begin_at
            event.end_at = timeSlotNative.end_at

            LogUtils.logger.log("SelectEventTimeActivity :  onItemCLickedListener :${timeSlotNative.begin_at} \t")

            // In CHANGE_EVENT mode the event is saved here with log type beginAt_changed; only a
            // successful save returns RESULT_OK, without data, and finishes, while a failed save
            // leaves the screen open.
            val firebaseInterface = FirebaseInterface(this)
            val eventPairCallback = object : EventPairCallback {
                override fun onResult(success: Boolean, eventPair: EventPair?) {
                    if (success) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }

            // The customer pair is sent only when customerKey is not empty.
            firebaseInterface.saveEvent2(
                fbCallback = eventPairCallback,
                activity = this,
                salonPair = SalonPair(salonKey, salon),
                employeePair = EmployeePair(employeeKey, employee),
                eventPair = EventPair(eventKey, event),
                customerPair = if (customerKey.isNotEmpty()) CustomerPair(customerKey, customer) else null,
                logType = ReservationEvent.beginAt_changed
            )

        } else {

            event.begin_at = timeSlotNative.begin_at
            event.end_at = timeSlotNative.end_at
            // Only new events get a created_at stamp; changed events keep theirs.
            event.created_at = DateFormatter2().getTodayDateNumber().toDouble()

            // On tablets the sheet collapses before the confirm screen opens over it.
            if (SalonMainActivity.isTabletLayout(this)) {
                setSheetState(SheetState.COLLAPSED)
            }

            // The confirm screen gets the same sheetScale, and its result comes back with request
            // code 230.
            EventConfirmArgs(
                event,
                employee,
                customer,
                null,
                sheetScale
            ).launchForResult(this, 230)
        }
    }

    // Only RESULT_OK is handled. 230 forwards the confirmed event and its key to the caller,
    // CheckoutEditActivity.closeRequestCode just closes with RESULT_OK, and 231 reloads the shown
    // day after a settings change.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                230 -> {

                    // Without data the screen stays open and sets no result.
                    if (data == null) return

                    // Both extras are read back under the same names they are forwarded with, so
                    // the caller receives them unchanged.
                    val bundle = data.getSerializableExtra("RESULT_NEW_EVENT_OK") as Event
                    val eventKey = data.getSerializableExtra("EVENT_KEY") as String
                    val intent = Intent()
                    intent.putExtra("RESULT_NEW_EVENT_OK", bundle)
                    intent.putExtra("EVENT_KEY", eventKey)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                CheckoutEditActivity.closeRequestCode -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                231 ->
                    loadDayTimetables(selectedDate, showAllChecked)
            }
        }
    }

    // Applies one sheet state to the views: it sets the icon, corner radius, overlay, status bar
    // and show-all bar. COLLAPSED and EXPANDED also move BottomSheetBehavior to the matching
    // state, which is why the state callback can call this again after a drag.
    private fun setSheetState(state: SheetState) {

        when (state) {
            // Collapsing hides the keyboard first, then rounds the corners and slides the show-all
            // bar back into view.
            SheetState.COLLAPSED -> {

                ViewUtils.toggleKeyboard(false, bottom_sheet_rounded)

                sw_expand_icon.setState(1, true)

                ViewUtils.animateCornerRadius(bottom_sheet_rounded, 0f, 48f)

                com.github.florent37.kotlin.pleaseanimate.please(1000L, OvershootInterpolator()) { val anim = this;
                }.start()

                animateShowAllIn()
                ViewUtils.clearStatusBar(this, null)

                val behavior =
                    BottomSheetBehavior.from(bottom_sheet_rounded)

                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }

            // Expanding squares the corners and fades the overlay fully in.
            SheetState.EXPANDED -> {
                sw_expand_icon.setState(0, true)
                ViewUtils.animateCornerRadius(bottom_sheet_rounded, 48f, 0f)
                val behavior =
                    BottomSheetBehavior.from(bottom_sheet_rounded)

                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)

                com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) { val anim = this;
                    anim.animate(touch_outside).toBe{ val expectations = this;
                        expectations.alpha(1.0f)
                    }
                }.start()
                ViewUtils.setLightStatusBar(this)
            }
            // SHRINKED moves only the show-all bar and does not change the behavior's state.
            SheetState.SHRINKED -> {
                val shrinkAnimation = com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) { val anim = this;
                    anim.animate(showalltime_container).toBe{ val expectations = this;
                        expectations.bottomOfItsParent(-100.0f)
                    }
                }
                shrinkAnimation.start()
                // The icon and corners switch to the collapsed look only after the bar has
                // finished moving.
                shrinkAnimation.withEndAction { _: com.github.florent37.kotlin.pleaseanimate.PleaseAnim ->
                    sw_expand_icon.setState(1, true)

                    ViewUtils.animateCornerRadius(bottom_sheet_rounded, 0f, 48f)
                }
            }
            else -> {
            }
        } //end when
    }

    // Restores the show-all bar to its laid-out position, undoing the offsets from onSlide and
    // SHRINKED, and fades the overlay in with an overshoot over 800 ms.
    private fun animateShowAllIn() {
        val animDuration: Long = 800
        com.github.florent37.kotlin.pleaseanimate.please(animDuration, OvershootInterpolator()) { val anim = this;
            anim.animate(showalltime_container).toBe{ val expectations = this;
                expectations.originalPosition()
            }
            anim.animate(touch_outside).toBe{ val expectations = this;
                expectations.alpha(1.0f)
            }
        }.start()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
