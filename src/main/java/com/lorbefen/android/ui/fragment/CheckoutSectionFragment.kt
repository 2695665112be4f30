/*
 * Builds one employee's checked-out sales and bookings into a list grouped by day, from two live
 * Firebase reads. loadSales attaches a live listener to the employee's sales, ordered by sale_at,
 * and hands it this fragment. mergedSaleItems is filled through getMergedSaleItems, and the
 * bookings read starts only after setExpectedSaleCount has been called and then
 * onSalesCheckRequested once per sale. Each checked-out booking then has its checkout read once,
 * and showRows runs after the last answer to merge sales and bookings, sort them newest first and
 * put a header with the day's total before each day. employeeKey gates loadSales, and late
 * checkout answers for an earlier key are dropped.
 */
package com.lorbefen.android.ui.fragment

import android.content.Context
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
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.model.Service
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.EventDetailArgs
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MonthCheckoutArgs
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * The checkout tab: the shown employee's checked-out bookings and other sales, newest day first,
 * each day with its total. Sales come from employee_sales/{employee} (SalesDataListener), bookings
 * from employee_events/{employee}; each item's checkout is read from
 * salon_checkouts/{salon}/{checkout}.
 */
class CheckoutSectionFragment : Fragment() {

    /**
     * The host's part: scaling the main container down (isShow) or back.
     */
    interface SalonMainInterface {
        fun onContainerAnimate(isShow: Boolean)
    }

    /**
     * These members are shared by every instance of the fragment, so defaultCustomer and the two
     * service lists outlive any one tab, and this class never clears them.
     */
    companion object {
        // The customer last shown in an event popup, kept for the screens it opens.
        var defaultCustomer = Customer()

        // The services and extra services gathered for the event popup being shown.
        val services = ArrayList<Service>()
        val extraServices = ArrayList<Service>()

        // One set of request codes, under the names its callers use.
        const val eventDetailRequestCodeCompanion = 301
        const val receiptRequestCodeCompanion = 302
        const val checkoutEditRequestCodeCompanion = 303
        const val dayDetailRequestCodeCompanion = 304
        const val customerDetailRequestCodeCompanion = 305
        const val memoRequestCodeCompanion = 112
        const val saleUploaderRequestCodeCompanion = 778

        /**
         * The aliases are compile-time constants equal to the codes above, so a result checked
         * against REQ_RECEIPT also matches RECEIPT_REQUEST and receiptRequestCodeCompanion.
         */
        const val POPUP_EVENT_DETAIL = eventDetailRequestCodeCompanion
        const val RECEIPT_REQUEST = receiptRequestCodeCompanion
        const val REQ_RECEIPT = receiptRequestCodeCompanion
        const val CHECKOUT_EDIT_REQUEST = checkoutEditRequestCodeCompanion
        const val REQ_CHECKOUT_EDIT = checkoutEditRequestCodeCompanion
        const val CHECKOUT_DAY_REQUEST = dayDetailRequestCodeCompanion

        // How many of the newest bookings the list reads.
        private const val EVENT_LIMIT = 200

        /**
         * Builds a new DataService on every call and returns its root reference, which may be
         * null.
         */
        fun getDatabaseRootRef(): DatabaseReference? {
            return DataService().getRootRef()
        }
    }

    /**
     * employee is passed to openEvent and to the month screen. employeeKey picks whose data is
     * read, and it is compared against late checkout answers.
     */
    var employee = Employee()
    var employeeKey = ""
    var checkoutRef: DatabaseReference? = null

    /**
     * Taken from App in onViewCreated and replaceable through setSalonPair. The checkout reads
     * below use each event's own salon_key, not this pair.
     */
    private var salonPair = SalonPair()

    /**
     * Sale items with their checkouts. The bookings read receives a copy of this list, taken when
     * the last sale answers.
     */
    private val mergedSaleItems = ArrayList<CheckoutMergedSaleItem>()
    /**
     * expectedSaleCount is set first and resets answeredSaleCount to 0. Each onSalesCheckRequested
     * adds one until the two counts meet.
     */
    private var expectedSaleCount = 0
    private var answeredSaleCount = 0

    // The shown rows: a day header (the day's first millisecond) or an item.
    private val rows = ArrayList<Row>()

    /**
     * The queries and listeners are kept so a reload or onDestroyView can remove them. Otherwise
     * each reload would add another live listener that keeps calling back.
     */
    private var salesQuery: Query? = null
    private var salesListener: ValueEventListener? = null
    private var eventsQuery: Query? = null
    private var eventsListener: ValueEventListener? = null

    private var rootView: View? = null
    private var salonMainInterface: SalonMainInterface? = null

    /**
     * One list row. time is in seconds, like sale_at and begin_at, while dayStart is in
     * milliseconds. A header is a Row with time -1.0 and no event, and its price holds the day's
     * total.
     */
    private class Row(
        val dayStart: Long,
        val time: Double,
        val title: String,
        val price: Double,
        val event: Event?
    )

    /**
     * The host is kept as SalonMainInterface only when it implements it; otherwise the field is
     * null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        salonMainInterface = context as? SalonMainInterface
    }

    override fun onDetach() {
        super.onDetach()
        salonMainInterface = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checkout_section, container, false)
    }

    /**
     * rootView must be set before updateEmployeeHeader runs, because loadSales returns early while
     * rootView is null. The adapter reads rows directly, so nothing shows until showRows notifies
     * it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        val list = view.findViewById<RecyclerView>(R.id.checkout_list)
        list.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        list.adapter = RowAdapter()

        salonPair = App.getSalonPair()
        val pair = App.getEmployeePair()
        updateEmployeeHeader(pair.employee, pair.key)
    }

    /**
     * The live listeners are removed before the view goes, so no answer arrives for a list that is
     * no longer there. showRows also stops when the fragment has no context.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        detachSalesListener()
        rootView = null
    }

    /**
     * Scrolls the list smoothly back to its first row. It does nothing while there is no view.
     */
    fun scrollToTop3() {
        rootView?.findViewById<RecyclerView>(R.id.checkout_list)?.smoothScrollToPosition(0)
    }

    /**
     * Replaces only the stored pair; nothing is reloaded.
     */
    fun setSalonPair(salonPair: SalonPair) {
        this.salonPair = salonPair
    }

    /**
     * Shows the employee's name and reloads the list for them.
     */
    fun updateEmployeeHeader(employee: Employee, employeeKey: String) {
        this.employee = employee
        this.employeeKey = employeeKey
        rootView?.findViewById<TextView>(R.id.checkout_employee_name)?.text = employee.name
        // Both fields are set before loadSales, which reads employeeKey. Without a view, the name
        // and the load are skipped, and onViewCreated later loads from App's employee pair.
        loadSales()
    }

    /**
     * Empties only the shown rows, without notifying the adapter. mergedSaleItems and the sale
     * counts stay as they are.
     */
    fun clearMergedDayList() {
        rows.clear()
    }

    /**
     * Returns the live list itself, not a copy, so callers add to and clear the same items this
     * fragment later copies.
     */
    fun getMergedSaleItems(): ArrayList<CheckoutMergedSaleItem> {
        return mergedSaleItems
    }

    /**
     * Must be called before the sales are counted, because it zeroes answeredSaleCount. With a
     * count of 0, the first onSalesCheckRequested starts the bookings read at once.
     */
    fun setExpectedSaleCount(count: Int) {
        expectedSaleCount = count
        answeredSaleCount = 0
    }

    /**
     * Returns how many sale checks have answered since the last setExpectedSaleCount.
     */
    fun getdayCount(): Int {
        return answeredSaleCount
    }

    /**
     * Counts one answered sale checkout; when every sale has answered, the bookings are read.
     */
    fun onSalesCheckRequested() {
        // The check is >=, so every call from the expected count on starts the bookings read, each
        // time with a fresh copy of mergedSaleItems. For example, with an expected count of 3, the
        // third call loads, and a fourth call loads again.
        answeredSaleCount++
        if (answeredSaleCount >= expectedSaleCount) {
            loadEmployeeEventsFrom(employeeKey, ArrayList(mergedSaleItems))
        }
    }

    /**
     * Removes the sales listener and forgets its query, then removes the events listener from its
     * query.
     */
    private fun detachSalesListener() {
        val listener = salesListener
        if (listener != null) {
            salesQuery?.removeEventListener(listener)
        }
        salesQuery = null
        salesListener = null
        eventsListener?.let { eventsQuery?.removeEventListener(it) }
    }

    /**
     * Runs only when there is a view and a non-empty employee key. The old listeners go first, so
     * the previous employee's data stops arriving. The progress bar stays on until showRows turns
     * it off.
     */
    private fun loadSales() {
        if (rootView == null || employeeKey.isEmpty()) {
            return
        }
        detachSalesListener()
        setProgress(true)
        // Ordering by sale_at only sets the order the listener receives. showRows sorts everything
        // again by time.
        val query = DataService().employeeSalesRef(employeeKey)?.orderByChild("sale_at") ?: return
        salesQuery = query
        salesListener = query.addValueEventListener(SalesDataListener(this))
    }

    /**
     * Reads the employee's newest bookings, live, keeps the checked-out ones with their checkouts,
     * and shows them with the sales by day.
     */
    fun loadEmployeeEventsFrom(employeeKey: String, sales: ArrayList<CheckoutMergedSaleItem>?) {
        // limitToLast after orderByChild keeps the EVENT_LIMIT bookings with the greatest
        // begin_at, so older checked-out bookings drop off the list. Without a reference, only the
        // sales are shown.
        val query = DataService().employeeEventsRef(employeeKey)?.orderByChild("begin_at")?.limitToLast(EVENT_LIMIT)
        if (query == null) {
            showRows(sales ?: arrayListOf(), arrayListOf())
            return
        }
        // Any earlier events listener is removed first, so only one listener keeps calling
        // showRows.
        eventsListener?.let { eventsQuery?.removeEventListener(it) }
        eventsQuery = query
        // This listener stays live: every change to the bookings repeats the whole checkout read
        // and redraw.
        eventsListener = query.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                // On failure the sales are still shown, with no bookings.
                LogUtils.log("CheckoutSectionFragment : loadEmployeeEventsFrom : onCancelled : ${error.message}")
                showRows(sales ?: arrayListOf(), arrayListOf())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                val checkedOut = ArrayList<Event>()
                snapshot.children.forEach {
                    val event = FireModelConverter.fromSnapshot(it, Event::class.java)
                    // Only bookings with a checkout key count as checked out. Snapshots that fail
                    // to convert are skipped.
                    if (event != null && !event.checkout_key.isNullOrEmpty()) {
                        checkedOut.add(event)
                    }
                }
                readEventCheckouts(checkedOut, sales ?: arrayListOf())
            }
        })
    }

    /**
     * Reads each booking's checkout once and calls showRows after the last answer. All callbacks
     * share the answered counter. checkouts fills in answer order, which does not matter because
     * showRows sorts. With no bookings, the rows are built at once from the sales.
     */
    private fun readEventCheckouts(events: ArrayList<Event>, sales: ArrayList<CheckoutMergedSaleItem>) {
        val checkouts = ArrayList<Pair<Event, Checkout?>>()
        if (events.isEmpty()) {
            showRows(sales, checkouts)
            return
        }
        var answered = 0
        // key holds the employee from the start of the read. If employeeKey has changed by the
        // last answer, the rows belong to the previous employee and are not shown. Example: 4
        // bookings, one with no reference, one cancelled and two found; answered reaches 4, and
        // showRows gets 4 pairs, two of them with a null checkout.
        val key = employeeKey
        events.forEach { event ->
            val ref = DataService().salonVisitCheckoutRef(event.salon_key, event.checkout_key)
            // A missing reference still counts as an answer, so the counter can reach events.size.
            if (ref == null) {
                answered++
                checkouts.add(Pair(event, null))
                if (answered == events.size) showRows(sales, checkouts)
                return@forEach
            }
            ref.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    answered++
                    checkouts.add(Pair(event, null))
                    if (answered == events.size && key == employeeKey) showRows(sales, checkouts)
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    answered++
                    val checkout = if (snapshot.exists()) FireModelConverter.fromSnapshot(snapshot, Checkout::class.java) else null
                    checkouts.add(Pair(event, checkout))
                    if (answered == events.size && key == employeeKey) showRows(sales, checkouts)
                }
            })
        }
    }

    /**
     * Returns before touching any view when the fragment is detached. Each sale and booking
     * becomes a Row priced from its checkout, or 0.0 when there is none. Booking titles come from
     * CheckoutHelper.getServiceNames2, and all rows are sorted newest first.
     */
    private fun showRows(sales: List<CheckoutMergedSaleItem>, events: List<Pair<Event, Checkout?>>) {
        val context = context ?: return
        setProgress(false)
        val items = ArrayList<Row>()
        sales.forEach {
            val sale = it.sale.second
            items.add(Row(dayStart(sale.sale_at), sale.sale_at, sale.annotation, it.checkout?.second?.price ?: 0.0, null))
        }
        events.forEach {
            val event = it.first
            items.add(Row(dayStart(event.begin_at), event.begin_at, CheckoutHelper().getServiceNames2(context, event), it.second?.price ?: 0.0, event))
        }
        items.sortByDescending { it.time }

        rows.clear()
        // The items are sorted by time, so each day's rows are contiguous, and a header is added
        // only when dayStart changes. Example: on one day, a 10:00 sale of 30,000 and a 09:00
        // booking of 20,000, plus a 5,000 sale the day before, give: header 50,000, the 10:00 row,
        // the 09:00 row, header 5,000, then that sale.
        var currentDay = -1L
        items.forEach {
            if (it.dayStart != currentDay) {
                currentDay = it.dayStart
                // The total covers all of the day's items, even though the header is added before
                // them. The items are scanned once for each day.
                val total = items.filter { item -> item.dayStart == currentDay }.sumOf { item -> item.price }
                rows.add(Row(currentDay, -1.0, "", total, null))
            }
            rows.add(it)
        }
        // The whole list is redrawn, because rows was rebuilt from scratch. The empty text shows
        // only when there is neither a sale nor a booking.
        rootView?.findViewById<RecyclerView>(R.id.checkout_list)?.adapter?.notifyDataSetChanged()
        rootView?.findViewById<View>(R.id.checkout_empty_text)?.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Turns seconds into the millisecond start of that day in the device's time zone. Example:
     * 90061.5 s becomes 90,061,500 ms, and in a UTC zone zeroing the time fields gives 86,400,000.
     * Rows from the same local day share this value, which both groups them and labels their
     * header.
     */
    private fun dayStart(seconds: Double): Long {
        val day = Calendar.getInstance()
        day.timeInMillis = (seconds * 1000).toLong()
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        return day.timeInMillis
    }

    private fun setProgress(isOn: Boolean) {
        rootView?.findViewById<View>(R.id.progressBarTotal)?.visibility = if (isOn) View.VISIBLE else View.GONE
    }

    /**
     * Needs an AppCompatActivity host. The activity starts the detail screen, so its result goes
     * to the activity under eventDetailRequestCodeCompanion, not to this fragment.
     */
    private fun openEvent(event: Event) {
        val activity = activity as? AppCompatActivity ?: return
        val intent = EventDetailArgs(event, employee, null, null, null).createIntent(activity)
        activity.startActivityForResult(intent, eventDetailRequestCodeCompanion)
    }

    /**
     * Reads rows directly. Its count and contents change only when showRows rebuilds rows and
     * notifies it.
     */
    private inner class RowAdapter : RecyclerView.Adapter<RowAdapter.Holder>() {

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleText: TextView = itemView.findViewById(R.id.checkout_row_title)
            val priceText: TextView = itemView.findViewById(R.id.checkout_row_price)
        }

        override fun getItemCount(): Int {
            return rows.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_checkout_section_row, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = rows[position]
            // A negative time marks a header, which showRows sets to -1.0.
            val isHeader = row.time < 0
            holder.titleText.text = if (isHeader) {
                // Headers show the full local date of dayStart. Other rows show the short time
                // from their seconds, then the title.
                DateFormat.getDateInstance(DateFormat.FULL).format(Date(row.dayStart))
            } else {
                DateFormat.getTimeInstance(DateFormat.SHORT).format(Date((row.time * 1000).toLong())) + "  " + row.title
            }
            holder.titleText.setTypeface(null, if (isHeader) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
            // %,.0f rounds to whole units and adds the default locale's grouping, so 50000.0
            // prints as 50,000 in an English locale.
            holder.priceText.text = String.format("%,.0f", row.price)
            val event = row.event
            // Every branch either sets or clears the click handler, because a recycled holder
            // would otherwise keep the previous row's handler.
            if (event != null) {
                holder.itemView.setSafeOnClickListener { openEvent(event) }
            } else if (isHeader) {
                // A day opens its month's checkouts, grouped by day.
                val day = Calendar.getInstance().apply { timeInMillis = row.dayStart }
                // Calendar.MONTH counts from 0, so 1 is added to pass months as 1 to 12.
                holder.itemView.setSafeOnClickListener { MonthCheckoutArgs(employee, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1).launch(it.context) }
            } else {
                holder.itemView.setOnClickListener(null)
            }
        }
    }
}
