/*
 * loadDay is the hub. It titles the toolbar for the current mode, detaches the previous listeners,
 * and attaches two live queries for the shown employee: one for bookings within the day's or
 * month's time range, and one for all breaks. Each answer refills dayEvents or breaktimes and
 * redraws through showWeekEvents, which uses cellsOf to turn the data into cells for the WeekView
 * or for each of the month grid's 42 days. Customers are fetched once into a cache, and each
 * arrival redraws the same range. loadDay does nothing until onViewCreated sets mView, and
 * onDestroyView removes the listeners.
 */
package com.lorbefen.android.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Breaktime
import com.lorbefen.android.model.CalendarType
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Salon
import com.lorbefen.android.monthview.MonthAdapter
import com.lorbefen.android.monthview.model.CalendarDay
import com.lorbefen.android.monthview.model.DayPosition
import com.lorbefen.android.ui.adapter.DayEventAdapter
import com.lorbefen.android.utils.BreakTimeActivityArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.Clock
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.DesignerSelectActivityArgs
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.utils.EventDetailArgs
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.weekview.WeekView
import com.lorbefen.android.weekview.WeekViewEvent
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The calendar tab: the shown employee's bookings and breaks of a day on the [WeekView], or of a
 * month on a grid of days ([SalonMainActivity.calendarViewMode]), read live from
 * employee_events/{employee} by begin_at and employee_breaktimes/{employee}. The toolbar names the
 * employee (a tap switches it) and the day or month, steps back or on, and holds the notification
 * bell; a tapped booking opens its popup, a tapped day of the month lists its bookings, an empty
 * slot or the add button starts a booking.
 */
class CalendarFragment : Fragment() {

    /**
     * The host's part: scaling the main container down (isShow) or back.
     */
    interface CalendarCallback {
        fun onContainerAnimate(isShow: Boolean)
    }

    companion object {
        /**
         * Public, because openEventEditor starts the detail screen from the activity, so its
         * result arrives at the activity's onActivityResult.
         */
        const val REQUEST_EVENT_DETAIL = 301
        const val REQUEST_RECEIPT = 302
        const val REQUEST_CHECKOUT_EDIT = 303

        // The new-booking flow: the customer is picked first.
        private const val REQUEST_NEW_EVENT = 887
        /**
         * Used both as the employee picker's type and as its request code; onActivityResult reacts
         * to it by rebinding the toolbar.
         */
        private const val REQUEST_EMPLOYEE_SELECT = 224

        /**
         * Opens the editor of a calendar cell: the break-time editor for a break, otherwise the
         * booking's detail screen.
         */
        fun openEventEditor(weekEvent: WeekViewEvent, activity: AppCompatActivity) {
            // A cell that carries a breaktime is a break; bookings carry their Event instead.
            val breaktime = weekEvent.breaktime
            if (breaktime != null) {
                // 230 edits an existing break time.
                BreakTimeActivityArgs(230, breaktime).start(activity)
            } else {
                // The detail screen gets the employee of App.getEmployeePair, not this fragment's
                // employee field, which a switch in the toolbar replaces.
                val intent = EventDetailArgs(weekEvent.event, App.getEmployeePair().employee, weekEvent.customer, null, null)
                    .createIntent(activity)
                activity.startActivityForResult(intent, REQUEST_EVENT_DETAIL)
            }
        }
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView, so they are null whenever no view exists.
     */
    var calendarAddFab: View? = null
    var calendarToolbarLayout: View? = null
    var mView: View? = null
    var appCompatActivity: AppCompatActivity? = null

    // The shown employee's key.
    var employeeId: String = ""

    /**
     * Replaced by bindEmployeeToolbar and passed on to the booking flow and the popups.
     */
    private var employee = Employee()
    private var salon = Salon()

    /**
     * Always a private copy, because setSelectedDate clones and the prev and next buttons change
     * it in place with add.
     */
    private var selectedDate: Calendar = Calendar.getInstance()
    /**
     * Set just before onAddClicked, from an empty slot's time or from the selected day, and never
     * cleared.
     */
    private var addDate: Calendar? = null

    // The salon's shown hours; null leaves the whole day.
    private var beginHour: Int? = null
    private var endHour: Int? = null

    /**
     * Refilled from scratch on every answer of the events query, then sorted by begin_at.
     */
    private val dayEvents = ArrayList<Event>()
    /**
     * Maps each customer key to its customer. A key mapped to null is still being fetched or could
     * not be read, and it is not fetched again.
     */
    private val customers = HashMap<String, Customer?>()
    /**
     * Holds all breaks of the employee with no time filter; cellsOf picks out the ones for a day.
     */
    private val breaktimes = ArrayList<Breaktime>()

    /**
     * Kept only so that detachEventsListener can remove the listeners again.
     */
    private var eventsQuery: Query? = null
    private var eventsListener: ValueEventListener? = null
    private var breaktimesQuery: Query? = null
    private var breaktimesListener: ValueEventListener? = null

    /**
     * Set in onAttach only when the host implements CalendarCallback, and dropped in onDetach.
     */
    private var callback: CalendarCallback? = null

    // The shown day's (or month's) bounds in seconds and the view mode, to draw it again when the
    // calendar settings changed.
    private var shownRange: Pair<Double, Double>? = null
    /**
     * The mode that loadDay last drew with; onResume compares it with the current mode.
     */
    private var shownMode: CalendarType? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Safe casts: with any other host these stay null, and every action that needs the
        // activity returns early.
        appCompatActivity = context as? AppCompatActivity
        callback = context as? CalendarCallback
    }

    /**
     * The view mode lives on SalonMainActivity, not in this fragment, so every new fragment resets
     * it to the saved default before its first loadDay.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The calendar opens in the saved default view; the settings' radio changes the shown one.
        SalonMainActivity.setCurrentCalendarViewMode(SalonMainActivity.loadCalendarSetting(requireActivity() as AppCompatActivity).common_default_calendarViewMode)
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mView must be set before bindEmployeeToolbar at the end of this method, because its
        // loadDay returns early without it.
        mView = view
        calendarAddFab = view.findViewById(R.id.calendarAddFab)
        calendarToolbarLayout = view.findViewById(R.id.calendarToolbarLayout)

        val weekView = view.findViewById<WeekView>(R.id.weekView)
        weekView.eventClickListener = object : WeekView.EventClickListener {
            // false marks a tap on the day view rather than on a month day's list.
            override fun onEventClick(event: WeekViewEvent, eventRect: RectF) = showEventPopup(weekView, event, eventRect, false)
        }
        weekView.eventMoveListener = object : WeekView.EventMoveListener {
            // A drop is not saved here; confirmMove asks first.
            override fun onEventMoved(event: WeekViewEvent, newStart: Calendar) = confirmMove(view, event, newStart)
        }
        weekView.emptyViewClickListener = object : WeekView.EmptyViewClickListener {
            override fun onEmptyViewClicked(time: Calendar) {
                // The slot's time becomes the new booking's start instead of the selected day.
                setAddDate(time)
                onAddClicked(weekView)
            }
        }
        view.findViewById<View>(R.id.calendar_employee_name).setSafeOnClickListener {
            val activity = appCompatActivity ?: return@setSafeOnClickListener
            // The shown employee's key goes with the request, and the pick comes back through
            // onActivityResult.
            DesignerSelectActivityArgs(REQUEST_EMPLOYEE_SELECT, null, employeeId).startForResult(activity, REQUEST_EMPLOYEE_SELECT)
        }

        // A step is a day, or a month in the month view.
        view.findViewById<View>(R.id.calendar_prev_day).setSafeOnClickListener {
            // Calendar.add clamps the day of month: stepping one month on from the 31st lands on
            // the last day of a shorter month, and later steps keep that smaller day.
            selectedDate.add(if (isMonthView()) Calendar.MONTH else Calendar.DAY_OF_MONTH, -1)
            loadDay()
        }
        view.findViewById<View>(R.id.calendar_next_day).setSafeOnClickListener {
            selectedDate.add(if (isMonthView()) Calendar.MONTH else Calendar.DAY_OF_MONTH, 1)
            loadDay()
        }
        view.findViewById<TextView>(R.id.calendar_date_text).setSafeOnClickListener {
            // Jumps back to today and keeps the current mode, day or month.
            goToToday2()
        }
        view.findViewById<View>(R.id.calendar_noti_btn).setSafeOnClickListener {
            showNotification()
        }
        calendarAddFab?.setSafeOnClickListener {
            // The fab starts a booking on the selected day, not at the time of an earlier slot
            // tap.
            setAddDate(selectedDate)
            onAddClicked(it)
        }

        // The salon comes from the app state; the employee binding below then triggers the first
        // load.
        salon = App.getSalonPair().salon
        val pair = App.getEmployeePair()
        bindEmployeeToolbar(pair.employee, pair.key)
    }

    override fun onResume() {
        super.onResume()
        // A mode changed elsewhere (the settings radio, or the reset in onCreate) needs a new
        // query for a new range. Otherwise the cached data is only redrawn, so changed hide
        // settings take effect without reading again.
        if (shownMode != SalonMainActivity.calendarViewMode) loadDay() else shownRange?.let { showWeekEvents(it.first, it.second) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the live queries stops them from redrawing a view that is gone; loadCustomer's
        // one-shot answers check mView themselves.
        detachEventsListener()
        mView = null
        calendarAddFab = null
        calendarToolbarLayout = null
    }

    fun goToToday2() {
        // setSelectedDate clones, so this instance is not kept.
        setSelectedDate(Calendar.getInstance())
        loadDay()
    }

    /**
     * If called before the view exists, the fields are stored and loadDay returns early, but
     * onViewCreated later binds the app's employee pair over them.
     */
    fun bindEmployeeToolbar(employee: Employee, employeeKey: String) {
        this.employee = employee
        employeeId = employeeKey
        mView?.findViewById<TextView>(R.id.calendar_employee_name)?.text = employee.name
        loadDay()
    }

    /**
     * Opens the employee's notification feed; a chosen entry comes back to the host as request
     * 223.
     */
    fun showNotification() {
        val activity = appCompatActivity ?: return
        CheckoutHelper().openNotifications(activity)
    }

    fun openDay(calendar: Calendar, animate: Boolean, event: Event) {
        LogUtils.log("CalendarFragment : openDay : ${event.key}")
        setSelectedDate(calendar)
        // moveToDate sets the date again, switches to the day view and focuses this booking.
        moveToDate(calendar, animate, event)
    }

    fun setSalon(salon: Salon) {
        this.salon = salon
    }

    fun getSalon(): Salon {
        return salon
    }

    fun updateSalonSettings(salon: Salon, beginHour: Int?, endHour: Int?) {
        this.salon = salon
        this.beginHour = beginHour
        this.endHour = endHour
        // firstHour is beginHour when set. Otherwise it is the opening hour of the selected
        // weekday, looked up by its lowercase US short name such as mon: open_interval seconds
        // divided by 3600 and truncated, so 34200 gives 9. It is 0 when the weekday has no entry.
        mView?.findViewById<WeekView>(R.id.weekView)?.goToHour(firstHour().toDouble())
    }

    // The day view starts at hour 0 with day_show_24h, otherwise at the salon's opening hour of the day.
    private fun firstHour(): Int = beginHour
        ?: salon.setting.workhours[SimpleDateFormat("EEE", Locale.US).format(selectedDate.time).toLowerCase()]?.let { it.open_interval / 3600 } ?: 0

    fun setNotificationBadge(isOn: Boolean) {
        mView?.findViewById<View>(R.id.calendar_noti_badge)?.visibility = if (isOn) View.VISIBLE else View.GONE
    }

    fun setSelectedDate(calendar: Calendar) {
        selectedDate = calendar.clone() as Calendar
    }

    /**
     * Shows the given day in the day view. The event, when there is one, is the booking to scroll to.
     */
    fun moveToDate(calendar: Calendar, animate: Boolean, event: Any?) {
        // Always switches to the day view, even when called from the month view, then loads with
        // the booking as focus.
        SalonMainActivity.setCurrentCalendarViewMode(CalendarType.DAY_CALENDAR)
        setSelectedDate(calendar)
        // Any value that is not an Event loads without a focus.
        loadDay(event as? Event)
    }

    fun setAddDate(calendar: Calendar) {
        addDate = calendar.clone() as Calendar
    }

    /**
     * Starts a new booking on the add date (or the shown day): the customer is picked first.
     */
    fun onAddClicked(view: View) {
        val activity = appCompatActivity ?: return
        // The center of the tapped view in screen coordinates: a 56 by 56 view at (100, 200) gives
        // (128, 228). CustomerSelectActivity grows its reveal circle from this point.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        CustomerSelectActivityArgs(
            REQUEST_NEW_EVENT, employee, null, null, addDate ?: selectedDate,
            Pair(location[0] + view.width / 2, location[1] + view.height / 2)
        ).startForResult(activity, REQUEST_NEW_EVENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log("CalendarFragment : onActivityResult : $requestCode -> $resultCode")
        // The list is live, so a changed booking shows by itself; a new one may be on another day.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EMPLOYEE_SELECT && data != null) {
            // An absent key becomes empty, and then loadDay only sets the header and reads
            // nothing.
            bindEmployeeToolbar(data.getSerializableExtra("EMPLOYEE_MODEL") as Employee, data.getStringExtra("EMPLOYEE_KEY") ?: "")
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_NEW_EVENT) {
            // The new booking comes back under RESULT_NEW_EVENT_OK; CustomerSelectActivity passes
            // the service screen's result data through unchanged.
            val event = data?.getSerializableExtra("RESULT_NEW_EVENT_OK") as? Event
            if (event != null) {
                val day = Calendar.getInstance()
                // begin_at is in seconds, while Calendar takes milliseconds.
                day.timeInMillis = (event.begin_at * 1000).toLong()
                // Opens the new booking's day in the day view, focused on it, since the booking
                // may lie on another day or the month view may be showing.
                moveToDate(day, true, event)
            }
        }
    }

    private fun detachEventsListener() {
        // Works even when nothing is attached, and the two queries are detached independently.
        val listener = eventsListener
        if (listener != null) {
            eventsQuery?.removeEventListener(listener)
        }
        eventsQuery = null
        eventsListener = null
        breaktimesListener?.let { breaktimesQuery?.removeEventListener(it) }
        breaktimesQuery = null
        breaktimesListener = null
    }

    private fun isMonthView() = SalonMainActivity.calendarViewMode == CalendarType.MONTH_CALENDAR

    private fun loadDay(focus: Event? = null) {
        // Before onViewCreated or after onDestroyView, nothing is drawn or read.
        val view = mView ?: return
        val monthView = isMonthView()
        // Recorded even when no employee is bound, so onResume does not reload for the same mode.
        shownMode = SalonMainActivity.calendarViewMode
        // LLLL is the stand-alone month name, shown with the year in the month view; the day view
        // shows the full localized date.
        view.findViewById<TextView>(R.id.calendar_date_text).text = if (monthView) SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(selectedDate.time)
            else DateFormat.getDateInstance(DateFormat.FULL).format(selectedDate.time)
        view.findViewById<View>(R.id.calendar_prev_day).contentDescription = getString(if (monthView) R.string.screens_Previous_month else R.string.screens_Previous_day)
        view.findViewById<View>(R.id.calendar_next_day).contentDescription = getString(if (monthView) R.string.screens_Next_month else R.string.screens_Next_day)
        view.findViewById<View>(R.id.weekView).visibility = if (monthView) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.calendar_month_grid).visibility = if (monthView) View.VISIBLE else View.GONE

        // The old listeners go first, so answers for the previous range or employee no longer
        // refill the shared lists.
        detachEventsListener()
        // With no employee, the old lists stay as they are and nothing is redrawn.
        if (employeeId.isEmpty()) {
            return
        }
        // Midnight of the selected day in local time. The day view's range runs from midnight to
        // midnight plus 86399 seconds, so T gives T to T+86399, and startAt and endAt both include
        // their bounds.
        val dayStart = selectedDate.clone() as Calendar
        dayStart.set(Calendar.HOUR_OF_DAY, 0)
        dayStart.set(Calendar.MINUTE, 0)
        dayStart.set(Calendar.SECOND, 0)
        dayStart.set(Calendar.MILLISECOND, 0)
        // The month view reads the months before and after too, for the grid's leading and trailing days.
        val (begin, end) = if (monthView) Clock().getMonthTimestampRange(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH) + 1, SalonMainActivity.calendarViewMode)
            else Pair(dayStart.timeInMillis / 1000.0, dayStart.timeInMillis / 1000.0 + 24 * 3600 - 1)

        // Scrolls to the focused booking's start, or to the day at firstHour. apply changes
        // dayStart itself, which is why begin and end are taken before this line.
        view.findViewById<WeekView>(R.id.weekView).goToDate(if (focus != null) Clock().toCalendar(focus.begin_at) else dayStart.apply { set(Calendar.HOUR_OF_DAY, firstHour()) })
        // Without a break reference, neither query is attached.
        val breaksQuery = DataService().employeeBreaktimesRef(employeeId) ?: return
        breaktimesQuery = breaksQuery
        // Reads every break of the employee; cellsOf filters them by range and recurrence.
        breaktimesListener = breaksQuery.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {}

            override fun onDataChange(snapshot: DataSnapshot) {
                breaktimes.clear()
                snapshot.children.forEach { FireModelConverter.fromSnapshot(it, Breaktime::class.java)?.let(breaktimes::add) }
                // begin and end are captured for each load, so each listener redraws its own
                // range.
                showWeekEvents(begin, end)
            }
        })
        // Only bookings whose begin_at falls within the range are read; a booking that starts
        // before the range is not read, even if it runs into it.
        val query = DataService().employeeEventsRef(employeeId)?.orderByChild("begin_at")?.startAt(begin)?.endAt(end) ?: return
        eventsQuery = query
        eventsListener = query.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                LogUtils.log("CalendarFragment : loadDay : onCancelled : ${error.message}")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                dayEvents.clear()
                snapshot.children.forEach {
                    // Children that do not convert are skipped.
                    val event = FireModelConverter.fromSnapshot(it, Event::class.java)
                    if (event != null) {
                        dayEvents.add(event)
                        // Starts a fetch for an unknown customer; the redraw below shows the
                        // booking without a customer until the fetch arrives.
                        loadCustomer(event, begin, end)
                    }
                }
                dayEvents.sortBy { it.begin_at }
                showWeekEvents(begin, end)
                // The empty text belongs to the day view only; the month grid shows empty days
                // instead.
                mView?.findViewById<View>(R.id.calendar_empty_text)?.visibility =
                    if (dayEvents.isEmpty() && !monthView) View.VISIBLE else View.GONE
            }
        })
    }

    // The booking's customer, once, for the names of the month view and its day list.
    private fun loadCustomer(event: Event, begin: Double, end: Double) {
        val key = event.customer_key
        // Null is stored first, so other bookings of the same customer, in this answer or a later
        // one, start no second fetch.
        if (key.isNullOrEmpty() || customers.containsKey(key)) return
        customers[key] = null
        DataService().customerChildRef(event.salon_key, key)?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {}

            override fun onDataChange(snapshot: DataSnapshot) {
                // A snapshot that does not convert leaves the key at null and draws nothing.
                customers[key] = FireModelConverter.fromSnapshot(snapshot, Customer::class.java) ?: return
                // Redraws only if the answer still belongs to the range on screen; an answer for
                // an earlier range only fills the cache.
                if (shownRange == begin to end && mView != null) showWeekEvents(begin, end)
            }
        })
    }

    private fun showWeekEvents(begin: Double, end: Double) {
        // Stored for onResume and for loadCustomer's range check.
        shownRange = begin to end
        // In the month view, begin and end are not used for drawing, because each grid day gets
        // its own bounds.
        if (isMonthView()) showMonth() else mView?.findViewById<WeekView>(R.id.weekView)?.setEvents(cellsOf(begin, end))
    }

    // The month of the selected date on 7 columns, from the week of its 1st, each day with its cells.
    private fun showMonth() {
        val first = LocalDate.of(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH) + 1, 1)
        // dayOfWeek.value % 7 + 1 maps java.time's Monday 1 to Sunday 7 onto Calendar's Sunday 1
        // to Saturday 7. The difference from firstDayOfWeek, kept in 0..6, is how many days before
        // the 1st the grid starts. For example, a 1st on a Wednesday maps to 4: with Sunday first
        // (1) the grid starts 3 days earlier, and with Monday first (2) it starts 2 days earlier.
        val start = first.minusDays(((first.dayOfWeek.value % 7 + 1 - selectedDate.firstDayOfWeek + 7) % 7).toLong())
        // 42 days, or six weeks, always reach past the month's end, since there are at most 6
        // leading days plus 31.
        val days = (0L until 42L).map { start.plusDays(it) }.map {
            // Days before the 1st are IN_DATE, and days after the month are OUT_DATE.
            CalendarDay(it, if (it < first) DayPosition.IN_DATE else if (it.month == first.month) DayPosition.THIS_MONTH else DayPosition.OUT_DATE)
        }
        val zone = ZoneId.systemDefault()
        // Each day runs from its own local midnight to the next midnight minus one second, so a
        // day with a clock change keeps its real length.
        val cells = days.map { cellsOf(it.date.atStartOfDay(zone).toEpochSecond().toDouble(), it.date.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1.0) }
        // A new adapter is set on every redraw, and a day tap lists that day's cells.
        mView?.findViewById<RecyclerView>(R.id.calendar_month_grid)?.adapter = MonthAdapter(days, cells) { cell, day, events -> showDayList(cell, day, events) }
    }

    // The bookings and breaks (a repeating break moved onto the day) of one day as calendar cells.
    private fun cellsOf(begin: Double, end: Double): ArrayList<WeekViewEvent> {
        // The calendar settings can hide canceled bookings and personal time (breaks), in each view.
        val setting = SalonMainActivity.calendarSetting
        // The month flags or the day flags apply, depending on the current mode.
        val hideCanceled = if (isMonthView()) setting.month_hide_canceled else setting.day_hide_canceled
        val hidePersonal = if (isMonthView()) setting.month_hide_personal else setting.day_hide_personal
        val cells = ArrayList<WeekViewEvent>()
        dayEvents.forEach { event ->
            if (event.begin_at < begin || event.begin_at > end) return@forEach
            // A booking counts as canceled when its cancel_reason is not empty.
            if (hideCanceled && !event.cancel_reason.isNullOrEmpty()) return@forEach
            cells.add(WeekViewEvent().apply {
                // The cell is named after the booking's services and keeps the booking's key.
                id = event.key; name = CheckoutHelper().getServiceNames2(requireContext(), event); this.event = event
                // The customer is null until loadCustomer has fetched it, and that fetch redraws.
                eventKey = event.key; customerKey = event.customer_key; customer = customers[event.customer_key]
            })
        }
        breaktimes.forEach { breaktime ->
            if (hidePersonal) return@forEach
            // A break repeats every recurse_interval seconds, and null or 0 means it happens once.
            // start steps forward while the next occurrence still begins by end and by
            // recurse_end_at (or by end when there is none), so it lands on the last occurrence
            // that begins by then. For example, a weekly break with end 20 days after begin_at
            // stops at begin_at plus 14 days.
            val every = breaktime.recurse_interval ?: 0.0
            var start = breaktime.begin_at
            if (every > 0) while (start + every <= end && start + every <= (breaktime.recurse_end_at ?: end)) start += every
            // The occurrence is kept when it overlaps the range: it begins by end, and its end
            // (start plus the original length) is after begin. On a day between weekly
            // occurrences, start falls before begin and the break is dropped.
            if (start <= end && start + breaktime.end_at - breaktime.begin_at > begin) cells.add(WeekViewEvent().apply {
                // ID_BREAKTIME marks the cell as a break. The synthetic Event carries the break's
                // key and the occurrence's times so that the cell can be placed.
                id = WeekViewEvent.ID_BREAKTIME; name = breaktime.title; this.breaktime = breaktime; eventKey = breaktime.key
                event = Event().also { it.key = breaktime.key; it.employee_key = employeeId; it.begin_at = start; it.end_at = start + breaktime.end_at - breaktime.begin_at }
            })
        }
        return cells
    }

    // A tapped day of the month lists its cells over it; a row opens its popup, the list's buttons
    // show the day in the day view or start a booking on it.
    private fun showDayList(cell: View, day: CalendarDay, events: List<WeekViewEvent>) {
        val activity = appCompatActivity ?: return
        val rect = Rect()
        // The cell's on-screen rectangle anchors the list popup.
        cell.getGlobalVisibleRect(rect)
        // A row opens the booking popup over the row itself, with fromDayList true: the rect has
        // the row's size, and showEventPopup moves it to screen coordinates.
        EventPopup(activity, LayoutInflater.from(activity).inflate(R.layout.popup_event_list, null), Glide.with(this))
            .showEventListPopup(events, day, salon, employee, rect, rect.exactCenterX(), rect.exactCenterY(), cell,
                DayEventAdapter.EventClickListener { box, _, _, event, _, _, _ -> showEventPopup(box, event, RectF(0f, 0f, box.width.toFloat(), box.height.toFloat()), true) },
                this, object : EventPopup.PopupCallback {
                    override fun onDismiss2() {}
                    override fun onStateChanged(state: Boolean) {}
                })
    }

    // A booking dragged to a new start keeps its length; once confirmed, EventDialogCallback saves it.
    private fun confirmMove(view: View, weekEvent: WeekViewEvent, newStart: Calendar) {
        val activity = appCompatActivity ?: return
        // Breaks are not moved by dragging.
        if (weekEvent.breaktime != null) return
        // A Gson round trip copies the booking, so the shown booking keeps its time until the move
        // is saved.
        val moved = Gson().fromJson(Gson().toJson(weekEvent.event), Event::class.java)
        moved.begin_at = (newStart.timeInMillis / 1000).toDouble()
        // Keeps the booking's length: a 10:00 to 11:00 booking dropped at 14:00 ends at 15:00.
        moved.end_at = moved.begin_at + weekEvent.event.end_at - weekEvent.event.begin_at
        val customerRef = DataService().customerChildRef(moved.salon_key, moved.customer_key)
        // Without a customer, the dialog opens at once and shows no name.
        if (moved.customer_key.isNullOrEmpty() || customerRef == null) return showMoveDialog(activity, view, weekEvent, moved)
        customerRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {}

            override fun onDataChange(snapshot: DataSnapshot) {
                // The customer is read only for its name in the dialog; if the snapshot does not
                // convert, no dialog opens.
                weekEvent.customer = FireModelConverter.fromSnapshot(snapshot, Customer::class.java) ?: return
                showMoveDialog(activity, view, weekEvent, moved)
            }
        })
    }

    private fun showMoveDialog(activity: AppCompatActivity, view: View, weekEvent: WeekViewEvent, moved: Event) {
        val name = weekEvent.customer?.name.orEmpty()
        MaterialDialog(activity).show {
            title(R.string.screens_Booking_moved)
            // Shows the new start as a medium date with a short time, then the customer's name.
            message(text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(java.util.Date((moved.begin_at * 1000).toLong())) + "\n" + name)
            // EventDialogCallback receives the dialog and this fragment, the salon key, the
            // booking key and the moved copy in Ref holders, plus the view and the cell.
            positiveButton(R.string.btn_Confirm, click = EventDialogCallback(this, this@CalendarFragment,
                Ref.ObjectRef<String?>().apply { element = App.getSalonPair().key }, view, name,
                Ref.ObjectRef<String>().apply { element = weekEvent.eventKey!! }, Ref.ObjectRef<Event>().apply { element = moved }, weekEvent))
            // Cancel saves nothing.
            negativeButton(R.string.btn_Cancel)
        }
    }

    // A tapped cell opens the event popup over it: the booking, or (isDailyView) the break.
    private fun showEventPopup(source: View, weekEvent: WeekViewEvent, eventRect: RectF, fromDayList: Boolean) {
        val activity = appCompatActivity ?: return
        val location = IntArray(2)
        // eventRect is relative to source, so moving it by source's screen position gives screen
        // coordinates: with source at (0, 300), (10, 20, 110, 80) becomes (10, 320, 110, 380).
        // roundOut widens the rect to whole pixels.
        source.getLocationOnScreen(location)
        val rect = Rect()
        eventRect.roundOut(rect)
        rect.offset(location[0], location[1])
        // The popup gets the booking, its cell and customer, and whether the cell is a break.
        EventPopup(activity, LayoutInflater.from(activity).inflate(R.layout.popup_event_detail, null), Glide.with(this))
            .onEventClick(weekEvent.event, weekEvent, weekEvent.customer, salon, employee, weekEvent.breaktime != null,
                rect, rect.exactCenterX(), rect.exactCenterY(), null, null, null, object : EventPopup.PopupCallback {
                    override fun onDismiss2() {}
                    override fun onStateChanged(state: Boolean) {}
                }, fromDayList)
    }
}

/**
 * The snackbar shown after a booking was moved on the calendar.
 */
fun showSnackbar(
    fragment: CalendarFragment,
    view: View,
    salonKey: String?,
    message: String,
    eventKey: String?,
    isIndefinite: Boolean
): Snackbar {
    // The keys are only logged and play no part in the snackbar.
    LogUtils.log("CalendarFragment : showSnackbar : $salonKey -> $eventKey")
    // The message is appended straight after the title string, with no separator.
    val text = fragment.getString(R.string.screens_Booking_moved) + message
    // An indefinite snackbar stays until its OK action dismisses it.
    val snackbar = Snackbar.make(view, text, if (isIndefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG)
    snackbar.setAction(R.string.screens_Snackbar_ok) { snackbar.dismiss() }
    // Returned without being shown; the caller calls show().
    return snackbar
}
