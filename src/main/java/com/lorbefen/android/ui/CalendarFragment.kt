package com.lorbefen.android.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Salon
import com.lorbefen.android.utils.BreakTimeActivityArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.EventDetailArgs
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.weekview.WeekViewEvent
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * The calendar tab: one day of the shown employee's bookings, read live from
 * employee_events/{employee} by begin_at. The toolbar names the employee and the day, steps a day
 * back or on, and holds the notification bell; the add button starts a booking on the day.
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
    private val dayAdapter = DayListAdapter()

    private var eventsQuery: Query? = null
    private var eventsListener: ValueEventListener? = null

    private var callback: CalendarCallback? = null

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

        val list = view.findViewById<RecyclerView>(R.id.calendar_day_list)
        list.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        list.adapter = dayAdapter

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
        dayAdapter.notifyDataSetChanged()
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
                dayAdapter.notifyDataSetChanged()
                mView?.findViewById<View>(R.id.calendar_empty_text)?.visibility =
                    if (dayEvents.isEmpty()) View.VISIBLE else View.GONE
                val position = dayEvents.indexOfFirst { focus != null && it.key == focus.key }
                if (position >= 0) {
                    mView?.findViewById<RecyclerView>(R.id.calendar_day_list)?.smoothScrollToPosition(position)
                }
            }
        })
    }

    private fun openEvent(event: Event) {
        val activity = appCompatActivity ?: return
        val intent = EventDetailArgs(event, employee, null, selectedDate, null).createIntent(activity)
        activity.startActivityForResult(intent, REQUEST_EVENT_DETAIL)
    }

    private inner class DayListAdapter : RecyclerView.Adapter<DayListAdapter.Holder>() {

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val timeText: TextView = itemView.findViewById(R.id.calendar_item_time)
            val titleText: TextView = itemView.findViewById(R.id.calendar_item_title)
        }

        override fun getItemCount(): Int {
            return dayEvents.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_day_event, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val event = dayEvents[position]
            val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
            holder.timeText.text = timeFormat.format(Date((event.begin_at * 1000).toLong())) + " - " +
                timeFormat.format(Date((event.end_at * 1000).toLong()))
            holder.titleText.text = CheckoutHelper().getServiceNames2(holder.itemView.context, event)
            holder.itemView.setSafeOnClickListener { openEvent(event) }
        }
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
