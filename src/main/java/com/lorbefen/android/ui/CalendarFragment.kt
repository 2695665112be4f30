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
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Breaktime
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Salon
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
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * The calendar tab: the shown employee's bookings and breaks of a day on the [WeekView], read live
 * from employee_events/{employee} by begin_at and employee_breaktimes/{employee}. The toolbar names
 * the employee (a tap switches it) and the day, steps a day back or on, and holds the notification
 * bell; a tapped booking opens its popup, an empty slot or the add button starts a booking.
 */
class CalendarFragment : Fragment() {

    /**
     * The host's part: scaling the main container down (isShow) or back.
     */
    interface CalendarCallback {
        fun onContainerAnimate(isShow: Boolean)
    }

    companion object {
        const val REQUEST_EVENT_DETAIL = 301
        const val REQUEST_RECEIPT = 302
        const val REQUEST_CHECKOUT_EDIT = 303

        // The new-booking flow: the customer is picked first.
        private const val REQUEST_NEW_EVENT = 887
        private const val REQUEST_EMPLOYEE_SELECT = 224

        /**
         * Opens the editor of a calendar cell: the break-time editor for a break, otherwise the
         * booking's detail screen.
         */
        fun openEventEditor(weekEvent: WeekViewEvent, activity: AppCompatActivity) {
            val breaktime = weekEvent.breaktime
            if (breaktime != null) {
                // 230 edits an existing break time.
                BreakTimeActivityArgs(230, breaktime).start(activity)
            } else {
                val intent = EventDetailArgs(weekEvent.event, App.getEmployeePair().employee, weekEvent.customer, null, null)
                    .createIntent(activity)
                activity.startActivityForResult(intent, REQUEST_EVENT_DETAIL)
            }
        }
    }

    var calendarAddFab: View? = null
    var calendarToolbarLayout: View? = null
    var mView: View? = null
    var appCompatActivity: AppCompatActivity? = null

    // The shown employee's key.
    var employeeId: String = ""

    private var employee = Employee()
    private var salon = Salon()

    private var selectedDate: Calendar = Calendar.getInstance()
    private var addDate: Calendar? = null

    // The salon's shown hours; null leaves the whole day.
    private var beginHour: Int? = null
    private var endHour: Int? = null

    private val dayEvents = ArrayList<Event>()
    private val breaktimes = ArrayList<Breaktime>()

    private var eventsQuery: Query? = null
    private var eventsListener: ValueEventListener? = null
    private var breaktimesQuery: Query? = null
    private var breaktimesListener: ValueEventListener? = null

    private var callback: CalendarCallback? = null

    // The shown day's bounds in seconds, to draw it again when the calendar settings changed.
    private var shownRange: Pair<Double, Double>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appCompatActivity = context as? AppCompatActivity
        callback = context as? CalendarCallback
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
        mView = view
        calendarAddFab = view.findViewById(R.id.calendarAddFab)
        calendarToolbarLayout = view.findViewById(R.id.calendarToolbarLayout)

        val weekView = view.findViewById<WeekView>(R.id.weekView)
        weekView.eventClickListener = object : WeekView.EventClickListener {
            override fun onEventClick(event: WeekViewEvent, eventRect: RectF) = showEventPopup(weekView, event, eventRect)
        }
        weekView.eventMoveListener = object : WeekView.EventMoveListener {
            override fun onEventMoved(event: WeekViewEvent, newStart: Calendar) = confirmMove(view, event, newStart)
        }
        weekView.emptyViewClickListener = object : WeekView.EmptyViewClickListener {
            override fun onEmptyViewClicked(time: Calendar) {
                setAddDate(time)
                onAddClicked(weekView)
            }
        }
        view.findViewById<View>(R.id.calendar_employee_name).setSafeOnClickListener {
            val activity = appCompatActivity ?: return@setSafeOnClickListener
            DesignerSelectActivityArgs(REQUEST_EMPLOYEE_SELECT, null, employeeId).startForResult(activity, REQUEST_EMPLOYEE_SELECT)
        }

        view.findViewById<View>(R.id.calendar_prev_day).setSafeOnClickListener {
            val day = selectedDate.clone() as Calendar
            day.add(Calendar.DAY_OF_MONTH, -1)
            moveToDate(day, true, null)
        }
        view.findViewById<View>(R.id.calendar_next_day).setSafeOnClickListener {
            val day = selectedDate.clone() as Calendar
            day.add(Calendar.DAY_OF_MONTH, 1)
            moveToDate(day, true, null)
        }
        view.findViewById<TextView>(R.id.calendar_date_text).setSafeOnClickListener {
            goToToday2()
        }
        view.findViewById<View>(R.id.calendar_noti_btn).setSafeOnClickListener {
            showNotification()
        }
        calendarAddFab?.setSafeOnClickListener {
            setAddDate(selectedDate)
            onAddClicked(it)
        }

        salon = App.getSalonPair().salon
        val pair = App.getEmployeePair()
        bindEmployeeToolbar(pair.employee, pair.key)
    }

    override fun onResume() {
        super.onResume()
        shownRange?.let { showWeekEvents(it.first, it.second) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        detachEventsListener()
        mView = null
        calendarAddFab = null
        calendarToolbarLayout = null
    }

    fun goToToday2() {
        moveToDate(Calendar.getInstance(), true, null)
    }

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
        beginHour?.let { mView?.findViewById<WeekView>(R.id.weekView)?.goToHour(it.toDouble()) }
    }

    fun setNotificationBadge(isOn: Boolean) {
        mView?.findViewById<View>(R.id.calendar_noti_badge)?.visibility = if (isOn) View.VISIBLE else View.GONE
    }

    fun setSelectedDate(calendar: Calendar) {
        selectedDate = calendar.clone() as Calendar
    }

    /**
     * Shows the given day. The event, when there is one, is the booking to scroll to.
     */
    fun moveToDate(calendar: Calendar, animate: Boolean, event: Any?) {
        setSelectedDate(calendar)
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
            bindEmployeeToolbar(data.getSerializableExtra("EMPLOYEE_MODEL") as Employee, data.getStringExtra("EMPLOYEE_KEY") ?: "")
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_NEW_EVENT) {
            val event = data?.getSerializableExtra("RESULT_NEW_EVENT_OK") as? Event
            if (event != null) {
                val day = Calendar.getInstance()
                day.timeInMillis = (event.begin_at * 1000).toLong()
                moveToDate(day, true, event)
            }
        }
    }

    private fun detachEventsListener() {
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

    private fun loadDay(focus: Event? = null) {
        val view = mView ?: return
        view.findViewById<TextView>(R.id.calendar_date_text).text =
            DateFormat.getDateInstance(DateFormat.FULL).format(selectedDate.time)

        detachEventsListener()
        if (employeeId.isEmpty()) {
            return
        }
        val dayStart = selectedDate.clone() as Calendar
        dayStart.set(Calendar.HOUR_OF_DAY, 0)
        dayStart.set(Calendar.MINUTE, 0)
        dayStart.set(Calendar.SECOND, 0)
        dayStart.set(Calendar.MILLISECOND, 0)
        val begin = dayStart.timeInMillis / 1000.0
        val end = begin + 24 * 3600 - 1

        view.findViewById<WeekView>(R.id.weekView).goToDate(if (focus != null) Clock().toCalendar(focus.begin_at) else dayStart)
        val breaksQuery = DataService().employeeBreaktimesRef(employeeId) ?: return
        breaktimesQuery = breaksQuery
        breaktimesListener = breaksQuery.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {}

            override fun onDataChange(snapshot: DataSnapshot) {
                breaktimes.clear()
                snapshot.children.forEach { FireModelConverter.fromSnapshot(it, Breaktime::class.java)?.let(breaktimes::add) }
                showWeekEvents(begin, end)
            }
        })
        val query = DataService().employeeEventsRef(employeeId)?.orderByChild("begin_at")?.startAt(begin)?.endAt(end) ?: return
        eventsQuery = query
        eventsListener = query.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                LogUtils.log("CalendarFragment : loadDay : onCancelled : ${error.message}")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                dayEvents.clear()
                snapshot.children.forEach {
                    val event = FireModelConverter.fromSnapshot(it, Event::class.java)
                    if (event != null) {
                        dayEvents.add(event)
                    }
                }
                dayEvents.sortBy { it.begin_at }
                showWeekEvents(begin, end)
                mView?.findViewById<View>(R.id.calendar_empty_text)?.visibility =
                    if (dayEvents.isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    // The day's bookings and its breaks (a repeating break moved onto the day) as calendar cells.
    private fun showWeekEvents(begin: Double, end: Double) {
        shownRange = begin to end
        // The calendar settings can hide canceled bookings and personal time (breaks).
        val setting = SalonMainActivity.calendarSetting
        val cells = ArrayList<WeekViewEvent>()
        dayEvents.forEach { event ->
            if (setting.day_hide_canceled && !event.cancel_reason.isNullOrEmpty()) return@forEach
            cells.add(WeekViewEvent().apply {
                id = event.key; name = CheckoutHelper().getServiceNames2(requireContext(), event); this.event = event
                eventKey = event.key; customerKey = event.customer_key
            })
        }
        breaktimes.forEach { breaktime ->
            if (setting.day_hide_personal) return@forEach
            val every = breaktime.recurse_interval ?: 0.0
            var start = breaktime.begin_at
            if (every > 0) while (start + every <= end && start + every <= (breaktime.recurse_end_at ?: end)) start += every
            if (start <= end && start + breaktime.end_at - breaktime.begin_at > begin) cells.add(WeekViewEvent().apply {
                id = WeekViewEvent.ID_BREAKTIME; name = breaktime.title; this.breaktime = breaktime; eventKey = breaktime.key
                event = Event().also { it.key = breaktime.key; it.employee_key = employeeId; it.begin_at = start; it.end_at = start + breaktime.end_at - breaktime.begin_at }
            })
        }
        mView?.findViewById<WeekView>(R.id.weekView)?.setEvents(cells)
    }

    // A booking dragged to a new start keeps its length; once confirmed, EventDialogCallback saves it.
    private fun confirmMove(view: View, weekEvent: WeekViewEvent, newStart: Calendar) {
        val activity = appCompatActivity ?: return
        if (weekEvent.breaktime != null) return
        val moved = Gson().fromJson(Gson().toJson(weekEvent.event), Event::class.java)
        moved.begin_at = (newStart.timeInMillis / 1000).toDouble()
        moved.end_at = moved.begin_at + weekEvent.event.end_at - weekEvent.event.begin_at
        val customerRef = DataService().customerChildRef(moved.salon_key, moved.customer_key)
        if (moved.customer_key.isNullOrEmpty() || customerRef == null) return showMoveDialog(activity, view, weekEvent, moved)
        customerRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {}

            override fun onDataChange(snapshot: DataSnapshot) {
                weekEvent.customer = FireModelConverter.fromSnapshot(snapshot, Customer::class.java) ?: return
                showMoveDialog(activity, view, weekEvent, moved)
            }
        })
    }

    private fun showMoveDialog(activity: AppCompatActivity, view: View, weekEvent: WeekViewEvent, moved: Event) {
        val name = weekEvent.customer?.name.orEmpty()
        MaterialDialog(activity).show {
            title(R.string.screens_Booking_moved)
            message(text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(java.util.Date((moved.begin_at * 1000).toLong())) + "\n" + name)
            positiveButton(R.string.btn_Confirm, click = EventDialogCallback(this, this@CalendarFragment,
                Ref.ObjectRef<String?>().apply { element = App.getSalonPair().key }, view, name,
                Ref.ObjectRef<String>().apply { element = weekEvent.eventKey!! }, Ref.ObjectRef<Event>().apply { element = moved }, weekEvent))
            negativeButton(R.string.btn_Cancel)
        }
    }

    // A tapped cell opens the event popup over it: the booking, or (isDailyView) the break.
    private fun showEventPopup(weekView: WeekView, weekEvent: WeekViewEvent, eventRect: RectF) {
        val activity = appCompatActivity ?: return
        val location = IntArray(2)
        weekView.getLocationOnScreen(location)
        val rect = Rect()
        eventRect.roundOut(rect)
        rect.offset(location[0], location[1])
        EventPopup(activity, LayoutInflater.from(activity).inflate(R.layout.popup_event_detail, null), Glide.with(this))
            .onEventClick(weekEvent.event, weekEvent, weekEvent.customer, salon, employee, weekEvent.breaktime != null,
                rect, rect.exactCenterX(), rect.exactCenterY(), null, null, null, object : EventPopup.PopupCallback {
                    override fun onDismiss2() {}
                    override fun onStateChanged(state: Boolean) {}
                }, false)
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
    LogUtils.log("CalendarFragment : showSnackbar : $salonKey -> $eventKey")
    val text = fragment.getString(R.string.screens_Booking_moved) + message
    val snackbar = Snackbar.make(view, text, if (isIndefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG)
    snackbar.setAction(R.string.screens_Snackbar_ok) { snackbar.dismiss() }
    return snackbar
}
