/*
 * Shows one employee's checkouts for a single month, read from the Firebase Realtime Database.
 * onResume starts loadSalesFor after 300 ms. It reads the month's sales and then each sale's
 * checkout, and checkSalesDone hands off to loadEmployeeEventsFor once the merged count reaches
 * expectedSaleCount. That stage reads the month's events and the checkout of each event that has
 * one. When mergedEventItems reaches employeeEventCount, reloadCheckouts passes both merged lists
 * to CheckoutHelper.divideCheckoutItems, whose result replaces dayModels and flattedItems and
 * feeds the adapter. onPause detaches the persistent listeners, and taps on adapter rows open
 * other screens through the args classes with request codes.
 */
package com.lorbefen.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.DataService
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutItem
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Sale
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.Service
import com.lorbefen.android.ui.adapter.CheckoutSectionAdapter
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.utils.CheckoutDayActivityArgs
import com.lorbefen.android.utils.CheckoutEditArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MonthCheckoutArgs
import com.lorbefen.android.utils.PlanType
import com.lorbefen.android.utils.ReceiptArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.expandTouchArea
import com.lorbefen.android.utils.getRectOnScreen
import com.lorbefen.android.utils.longToDate
import com.lorbefen.android.utils.safeClick
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.showToast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Acts as its own adapter click listener, so each row tap is routed by the handlers below.
 */
class MonthCheckoutActivity : BaseActivity(), CheckoutSectionAdapter.OnCheckoutClickListener {
    /**
     * Number of sales in the latest snapshot that carry a checkout_key; checkSalesDone compares
     * mergedSaleItems.size against it.
     */
    private var expectedSaleCount = 0
    /**
     * Accessors for the listener references and merged lists; getDialogRef returns checkoutRef,
     * which holds the checkout reference of the last event processed in loadEmployeeEventsFor.
     */
    fun getEmployeeEventCount() = employeeEventCount
    fun getRootRef() = rootRef
    fun getDialogRef() = checkoutRef
    fun getSaleCheckoutRef() = saleCheckoutRef
    fun getFlattedItems() = flattedItems
    fun getDayCount() = dayCount

    /**
     * Clears the current list in place rather than replacing it, so any holder of the same list
     * reference sees it empty.
     */
    fun clearDayModels() {
        dayModels.clear()
    }

    fun setFlattedItems(flatItems: ArrayList<CheckoutItem>) {
        this.flattedItems = flatItems
    }

    fun setCheckoutRef(checkoutRef: DatabaseReference?) {
        this.checkoutRef = checkoutRef
    }

    fun setSaleCheckoutRef(saleCheckoutRef: DatabaseReference?) {
        this.saleCheckoutRef = saleCheckoutRef
    }

    /**
     * Must be set before the per-sale checkout reads start, because each finished read compares
     * against this value.
     */
    fun setExpectedSaleCount(saleCount: Int) {
        expectedSaleCount = saleCount
    }

    /**
     * The body is empty, so sale taps do nothing on this screen.
     */
    override fun onSaleClick(v: View, position: Int, customerImage: ImageView, customer: Customer?, employee: Employee?, sale: Sale, checkout: Checkout?, isUploading: Boolean) {
    }

    /**
     * Opens the day screen for the tapped day with this employee; the result arrives under
     * CHECKOUT_DAY_REQUEST, which onActivityResult here does not handle because it only acts on
     * requestCode 111.
     */
    override fun onDayClick(v: View, position: Int, dayModel: CheckoutDayModel) {
        CheckoutDayActivityArgs(employee, dayModel, null, null, null, null)
                .startForResult(this@MonthCheckoutActivity, CheckoutSectionFragment.CHECKOUT_DAY_REQUEST)
    }

    /**
     * Picks one of three actions from the keys: placeholder or empty keys on both sides create a
     * new event, an empty customer key with a real event key edits that event, and anything else
     * opens the event popup.
     */
    override fun onEventClick(v: View, position: Int, customerKey: String, customerImage: ImageView, customer: Customer, event: Event, eventKey: String, isUploading: Boolean) {
        if (
                (customerKey == "tempCustomerKey" || customerKey.isEmpty()) &&
                (eventKey.isEmpty() || eventKey == "tempEventKey")
        ) {
            // Example: customerKey "tempCustomerKey" with eventKey "" gives a blank template event
            // under call type 887.
            launchEventEditor(v, 887, eventEdit = null, eventKeyOrigin = null)
        } else {
            // Reached when at least one key is real; launchEventEditor only uses the passed event
            // when the call type is 881, the key is non-empty and the event is non-null, which
            // holds here.
            if (customerKey.isEmpty() && eventKey.isNotEmpty()) {
                launchEventEditor(v, 881, event, eventKey)
            } else {
                // The popup is anchored at the tapped view's on-screen rectangle and its centre,
                // and both callback methods are no-ops.
                EventPopup(this, dialog, glideRequestManager).onEventClick(
                        event,
                        null,
                        customer,
                        salon,
                        employee,
                        isUploading,
                        getRectOnScreen(v),
                        getRectOnScreen(v).exactCenterX(),
                        getRectOnScreen(v).exactCenterY(),
                        null,
                        null,
                        v,
                        object : EventPopup.PopupCallback {
                            override fun onStateChanged(state: Boolean) {
                            }

                            override fun onDismiss2() {
                            }
                        },
                        false)
            }
        }
    }

    /**
     * Routes the tap by customer first, then by checkout: no real customer leads to customer
     * selection, no checkout leads to the checkout editor, and otherwise to the receipt.
     */
    override fun onCheckoutClick(v: View, eventPosition: Int, checkout: Checkout?, event: Event?, sale: Sale?) {
        val cKey = event?.customer_key
        // These placeholder keys count as having no customer, just like a null or empty key.
        val cKeyCondition = cKey == "removedCustomer" || cKey == "selectCustomerKey"
                || cKey == "tempCustomerKey" || cKey == "errorCustomer"

        // A null event yields a null cKey, so it always takes this branch; the later branches
        // therefore always have a non-null event.
        if (cKey.isNullOrEmpty() || cKeyCondition) {
            val msg = getString(R.string.msg_Enter_customer_first)
            showToast(msg, this)

            val serviceList = ArrayList<Service>()
            // Left empty if the event or its services are null.
            event?.services?.values?.let { serviceList.addAll(it) }

            // Customer selection uses call type and request code 881, carrying the event so the
            // chosen customer can be attached to it.
            CustomerSelectActivityArgs(881, employee, null, event, null, null)
                    .startForResult(this, 881)
        } else if (event?.checkout_key == "" || event?.checkout_key == null) {
            event?.let {
                CheckoutEditArgs(it, employee)
                        .launchForResult(this, CheckoutSectionFragment.CHECKOUT_EDIT_REQUEST)
            }

        } else {
            // The receipt opens only when a checkout object was passed; with a null checkout the
            // tap does nothing.
            checkout?.let {
                ReceiptArgs(event!!, sale, checkout, employee, App.getCurrencySymbol())
                        .launchForResult(this@MonthCheckoutActivity, CheckoutSectionFragment.RECEIPT_REQUEST)
            }
        }
    }

    /**
     * Created in onCreate from the application context and shared by the adapter and every
     * EventPopup.
     */
    lateinit var glideRequestManager: RequestManager

    /**
     * A detached inflation of popup_event_detail, reused by each EventPopup this screen creates.
     */
    lateinit var dialog: View
    /**
     * Set in onCreate; the query chains below are null-safe, so a null root leaves every query
     * null and nothing loads.
     */
    private var rootRef: DatabaseReference? = null

    /**
     * Each persistent query is stored with its listener so detachListeners can remove exactly that
     * pair.
     */
    private var saleQuery: Query? = null
    private var saleListener: ValueEventListener? = null
    private var saleCheckoutRef: DatabaseReference? = null
    private var saleCheckoutListener: ValueEventListener? = null

    /**
     * Holds the employee_events query, paired with employeeEventListener.
     */
    private var checkoutQuery: Query? = null

    private var employeeEventListener: ValueEventListener? = null

    /**
     * Overwritten for every event that has a checkout, so after loading it points at the last such
     * checkout.
     */
    private var checkoutRef: DatabaseReference? = null
    private var dialogEventListener: ValueEventListener? = null

    /**
     * Set true on the first adapter update; from then on showLoader returns at once, so later
     * reloads show no loader.
     */
    private var isLoaded: Boolean = false
    private var daysInRange = 0
    /**
     * Child count of the latest events snapshot; the merge is complete when mergedEventItems
     * reaches this size.
     */
    private var employeeEventCount = 0
    /**
     * year and month come from the intent args and go to Joda withDate, whose month runs from 1 to
     * 12.
     */
    private var year = 0
    private var month = 0

    private var salon: Salon = Salon()
    private var salonKey: String = ""
    private var employee: Employee = Employee()
    private var employeeKey: String = ""
    /**
     * Read only by its getter and by a log line in the sale stage.
     */
    private var dayCount: Int = 0
    private var sectionAdapter: CheckoutSectionAdapter? = null


    /**
     * Output of CheckoutHelper: dayModels holds per-day groups, and flattedItems is the single
     * list given to the adapter.
     */
    private var dayModels: ArrayList<CheckoutDayModel> = ArrayList()
    /**
     * Intermediate results of the two loading stages, cleared at the start of each snapshot they
     * are built from.
     */
    private var mergedEventItems: ArrayList<CheckoutMergedEventItem> = ArrayList()
    private var mergedSaleItems: ArrayList<CheckoutMergedSaleItem> = ArrayList()
    private var flattedItems: ArrayList<CheckoutItem> = ArrayList()

    /**
     * The only request code onActivityResult reacts to.
     */
    private var requestCode = 111

    /**
     * A pair is removed only when both the query and its listener exist; single-value reads need
     * no removal because they stop after firing once.
     */
    private fun detachListeners() {
        if (saleListener != null && saleQuery != null) {
            saleQuery?.removeEventListener(saleListener!!)
            LogUtils.log("CheckoutSectionFragment : detachListeners() mSaleDataListener Detached")
        }
        if (saleCheckoutListener != null && saleCheckoutRef != null) {
            saleCheckoutRef?.removeEventListener(saleCheckoutListener!!)
            LogUtils.log("CheckoutSectionFragment : detachListeners() mSaleCheckoutListener Detached")
        }
        if (employeeEventListener != null && checkoutQuery != null) {
            checkoutQuery?.removeEventListener(employeeEventListener!!)
            LogUtils.log("CheckoutSectionFragment : detachListeners() mEmployeeEventListener Detached")
        }
        if (dialogEventListener != null && checkoutRef != null) {
            checkoutRef?.removeEventListener(dialogEventListener!!)
            LogUtils.log("CheckoutSectionFragment : detachListeners() mDialogEventListener Detached")
        }
        LogUtils.log("CheckoutSectionFragment : detachListeners() ALL Detached")

    }

    /**
     * The intent is not available while the activity is being constructed, so args are parsed
     * lazily on first access in onCreate.
     */
    private lateinit var monthArgs: Lazy<MonthCheckoutArgs>
    private val args: MonthCheckoutArgs get() = monthArgs.value

    init {
        monthArgs = lazy { MonthCheckoutArgs.fromIntent(intent) }
    }

    /**
     * Empty, so refresh requests from the base class do nothing here.
     */
    override fun onRefresh() {
    }

    /**
     * Returns the month's bounds in whole seconds in the device's default time zone: begin is
     * midnight of day 1, and end is one second before the next month begins.
     */
    private fun getMonthRange(): Pair<Double, Double> {
        val todayTimestamp = org.joda.time.DateTime().withTimeAtStartOfDay()
        val begin = org.joda.time.DateTime().withDate(year, month, 1).withTimeAtStartOfDay()
        // Example: for a 30-day month, end = begin + 2,592,000 s - 1 s = begin + 2,591,999 s.
        val end = begin.plusMonths(1).minusSeconds(1)
        // Whole seconds: the millis are divided as longs before becoming doubles
        val beginAtDate = (begin.getMillis() / 1000).toDouble()
        val endAtDate = (end.getMillis() / 1000).toDouble()
        // Stores the DateFormatter2 day count between today and the month start, minus one; it is
        // read only by the log line below.
        daysInRange = DateFormatter2().getDaysBetween(todayTimestamp, begin) - 1
        LogUtils.log("calculateBeginEndAtJoda() : ${DateFormatter2().toCalendar(beginAtDate).time} -> ${DateFormatter2().toCalendar(endAtDate).time} : $daysInRange Days")
        return Pair(beginAtDate, endAtDate)
    }

    /**
     * First loading stage: merges the month's sales that have a checkout with those checkouts,
     * then hands off to the event stage.
     */
    private fun loadSalesFor(employeeKey: String) {
        val rng = getMonthRange()

        val beginAtDate = rng.first
        val endAtDate = rng.second

        // The loader fades in after 200 ms only if its layout exists; showLoader itself skips this
        // once isLoaded is set.
        if (findViewById<ConstraintLayout>(R.id.loaderLayout) != null) {
            Handler().postDelayed({
                showLoader(findViewById<ConstraintLayout>(R.id.loaderLayout))
            }, 200L)
        }

        // Sales whose sale_at falls inside the month range in seconds; both bounds apply
        // regardless of the order of the endAt and startAt calls.
        saleQuery = rootRef
                ?.child("employee_sales")
                ?.child(employeeKey)
                ?.orderByChild("sale_at")
                ?.endAt(endAtDate)
                ?.startAt(beginAtDate)

        saleQuery?.keepSynced(true)

        // A persistent listener, so every change in the range runs onDataChange again and rebuilds
        // the sale list from scratch.
        saleListener = saleQuery?.let { query ->
            val listener = object : ValueEventListener {
                // On cancellation the sale stage is skipped and events load without sales.
                override fun onCancelled(error: DatabaseError) {
                    loadEmployeeEventsFor(this@MonthCheckoutActivity.employeeKey, null)
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Both lists are cleared first so that a repeated snapshot does not duplicate
                    // items.
                    clearDayModels()
                    mergedSaleItems.clear()

                    val realCount = dataSnapshot.childrenCount.toInt()
                    if (realCount != 0) {
                        val sales = ArrayList<Sale>()

                        // A child that fails to convert keeps the blank Sale(), which is kept only
                        // if its checkout_key is non-empty.
                        for (snapshot in dataSnapshot.children) {
                            var sale = Sale()
                            try {
                                sale = FireModelConverter.fromSnapshot(snapshot, Sale::class.java)!!
                            } catch (e: Exception) {
                                LogUtils.log("getSaleData : exception : " + e.localizedMessage)
                            }

                            // Only sales that already have a checkout are merged
                            if (!sale.checkout_key.isNullOrEmpty()) {
                                sales.add(sale)
                            }
                        }

                        // Set before any checkout read is started, so every completion is compared
                        // against the full count.
                        setExpectedSaleCount(sales.size)
                        // With no sales carrying a checkout, checkSalesDone sees 0 == 0 and moves
                        // straight to events.
                        if (sales.isEmpty()) {
                            checkSalesDone()
                        }

                        for (sale: Sale in sales) {
                            val sc = sale

                            // Reassigned for each sale, so after the loop the field holds the last
                            // sale's checkout reference.
                            setSaleCheckoutRef(DataService().getSalonCheckoutRef(sc.salon_key, sc.checkout_key))

                            saleCheckoutRef?.keepSynced(true)

                            // Reads the sale's checkout once and pairs it with the sale and the employee
                            saleCheckoutRef?.addListenerForSingleValueEvent(object : ValueEventListener {
                                // A cancelled read adds no item but still runs the completion
                                // check.
                                override fun onCancelled(databaseError: DatabaseError) {
                                    LogUtils.log("GetSaleData() : onCancelled : ${databaseError.message}")
                                    checkSalesDone()
                                }

                                override fun onDataChange(checkoutDataSnapshot: DataSnapshot) {
                                    // Each sale's key must be non-null here, or the !! throws
                                    // inside the callback.
                                    val key1 = sc.key!!
                                    val salePair = Pair(key1, sc)

                                    val key2 = this@MonthCheckoutActivity.employeeKey
                                    val employeePair = Pair(key2, employee)

                                    val checkoutPair: Pair<String, Checkout>?

                                    checkoutPair = try {
                                        val checkoutItem = FireModelConverter.fromSnapshot(checkoutDataSnapshot, Checkout::class.java)!!

                                        Pair(checkoutItem.key!!, checkoutItem)
                                    } catch (e: Exception) {
                                        LogUtils.log("GetSaleData() : e " + e.localizedMessage)
                                        null
                                    }
                                    val item = CheckoutMergedSaleItem(salePair, employeePair, checkoutPair)

                                    mergedSaleItems.add(item)
                                    LogUtils.log("GetSaleData() in BackgroundTask : $dayCount / ${mergedSaleItems.size} -> ${DateFormatter2().formatTimestamp((item.sale.second as Sale).sale_at, "yyyy/MM/dd h:mm")} -> \t ${(item.sale.second as Sale).annotation.toString()}\t\t\t : ${item.checkout?.second?.price}")
                                    checkSalesDone()
                                }
                            })
                        }
                    } else {
                        // An empty snapshot starts no checkout reads and goes directly to the
                        // event stage.
                        LogUtils.log("getSaleData : dataSnapshot.size = ${mergedSaleItems.size}")
                        loadEmployeeEventsFor(this@MonthCheckoutActivity.employeeKey, null)
                    }
                }
            }
            query.addValueEventListener(listener)
            listener
        }
    }

    /**
     * Called after each sale's checkout read finishes; only the call that makes the counts equal
     * starts the event stage. Example: with 3 sales, the first two calls log 1 / 3 and 2 / 3, and
     * the third loads events.
     */
    private fun checkSalesDone() {
        LogUtils.log("getSaleData() : checkIfLoadSaleDone() : ${mergedSaleItems.size} / $expectedSaleCount")

        if (mergedSaleItems.size == expectedSaleCount) {
            LogUtils.log("GetSaleData() : ALL DONE ${mergedSaleItems.size} / $expectedSaleCount")
            loadEmployeeEventsFor(employeeKey, null)
        }
    }

    /**
     * Builds a template event for the current salon and employee, works out the tapped view's
     * on-screen centre for the transition, and opens customer selection.
     */
    private fun launchEventEditor(view: View, calltype: Int, eventEdit: Event?, eventKeyOrigin: String?) {
        val event = Event()

        event.booked_by_customer = false
        event.salon_key = salonKey
        event.employee_key = employeeKey

        val point = IntArray(2)
        // getLocationOnScreen gives the top-left corner; adding half the size gives the centre.
        // Example: a view at (100, 400) sized 200×80 gives (200, 440).
        view.getLocationOnScreen(point)
        val pointX = point[0]
        val pointY = point[1]

        ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "transition")

        val transitionCenterX = pointX + view.width / 2
        val transitionCenterY = pointY + view.height / 2

        val transitionLoc = Pair(transitionCenterX, transitionCenterY)

        LogUtils.log("createEvent : ${salon.name} : ${employee.name} "
                + "(x,y): $transitionCenterX, $transitionCenterY ")

        // The caller's event replaces the template only for call type 881 with a non-empty origin
        // key and a non-null event.
        val useEvent = calltype == 881 && !eventKeyOrigin.isNullOrEmpty() && eventEdit != null

        val args = CustomerSelectActivityArgs(
                calltype,
                employee,
                null,
                if (useEvent) eventEdit!! else event,
                null,
                transitionLoc
        )

        // The request code is 887 whatever the call type was.
        args.startForResult(this, 887)
    }

    /**
     * Second loading stage: merges the month's events with their checkouts when they have one,
     * then rebuilds the list.
     */
    private fun loadEmployeeEventsFor(employeeKey: String, startAt: Double?) {
        val rng = getMonthRange()
        val beginAtDate = rng.first
        val endAtDate = rng.second

        if (findViewById<ConstraintLayout>(R.id.loaderLayout) != null) {
            Handler().postDelayed({
                showLoader(findViewById<ConstraintLayout>(R.id.loaderLayout))
            }, 400L)
        }

        // Each completed sale stage calls this again, so the previous listener is removed first to
        // keep at most one active events listener.
        if (employeeEventListener != null && checkoutQuery != null) {
            checkoutQuery?.removeEventListener(employeeEventListener!!)
        }
        // Events whose begin_at falls inside the same month range as the sales.
        checkoutQuery = rootRef
                ?.child("employee_events")
                ?.child(employeeKey)
                ?.orderByChild("begin_at")
                ?.endAt(endAtDate)
                ?.startAt(beginAtDate)

        checkoutQuery?.keepSynced(true)

        employeeEventListener = checkoutQuery?.let { query ->
            val listener = object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {}

                override fun onDataChange(eventDataSnapshot: DataSnapshot) {

                    // Cleared on every snapshot; the count below becomes the target size for the
                    // merge.
                    mergedEventItems.clear()
                    employeeEventCount = eventDataSnapshot.childrenCount.toInt()
                    LogUtils.log("getEmployeeEventData : onDataChange : Num of Events : $employeeEventCount")

                    // With no events, the list is rebuilt from the sale items alone.
                    if (employeeEventCount == 0) {
                        LogUtils.log("getEmployeeEventData() : Empty Employee Event ")
                        reloadCheckouts()
                    } else {
                        val theFragment = this@MonthCheckoutActivity

                        // The loop runs off the main thread; results are gathered in
                        // mergedEventItems, so the returned empty list is ignored by onSuccess.
                        com.fabiendevos.nanotasks.Tasks.executeInBackground(theFragment, object : com.fabiendevos.nanotasks.BackgroundWork<ArrayList<CheckoutItem>> {
                            override fun doInBackground(): ArrayList<CheckoutItem> {
                                var itemsCounter = 0

                                for (child in eventDataSnapshot.children) {
                                    var event = Event()
                                    var eventKey = ""

                                    // A child that fails to convert stays a blank Event with an
                                    // empty key and is still merged.
                                    try {
                                        event = FireModelConverter.fromSnapshot(child, Event::class.java)!!
                                        eventKey = child.key!!
                                    } catch (e: Exception) {
                                    }

                                    val sKey = event.salon_key
                                    val cKey = event.checkout_key

                                    // Events without a checkout are merged at once without a
                                    // database read.
                                    if (cKey.isNullOrEmpty()) {
                                        val item = CheckoutMergedEventItem()
                                        item.event = Pair(eventKey, event)
                                        // Adds happen both on this background thread and in
                                        // Firebase callbacks on the main thread, so the add and
                                        // the size check share one lock.
                                        val allMerged = synchronized(mergedEventItems) {
                                            mergedEventItems.add(item)
                                            mergedEventItems.size == employeeEventCount
                                        }

                                        // The item that completes the set triggers the rebuild on
                                        // the UI thread and ends the loop early.
                                        if (allMerged) {
                                            LogUtils.log("MonthCheckoutActivity() : getEmployeeEventData() : get Checkout : DONE #$itemsCounter / $employeeEventCount -> ${mergedEventItems.size}")
                                            theFragment.runOnUiThread { reloadCheckouts() }

                                            return ArrayList<CheckoutItem>()
                                        } else
                                            itemsCounter++
                                    } else {
                                        // Each event with a checkout reads that checkout once before merging
                                        theFragment.checkoutRef = theFragment.rootRef?.child("salon_checkouts")?.child(sKey)?.child(cKey)
                                        theFragment.checkoutRef?.keepSynced(true)
                                        // A one-time read; the merge finishes in whichever
                                        // callback brings the list to employeeEventCount.
                                        theFragment.checkoutRef?.addListenerForSingleValueEvent(object : ValueEventListener {
                                            // A cancelled read hides the loader and adds no item.
                                            override fun onCancelled(error: DatabaseError) {
                                                if (theFragment.findViewById<ConstraintLayout>(R.id.loaderLayout) != null) {
                                                    theFragment.hideLoader(theFragment.findViewById<ConstraintLayout>(R.id.loaderLayout))
                                                }
                                                LogUtils.log("getEmployeeEventData() : mEventCheckoutDBRef DATA ERROR ಠ_ಠ : ${error.message}")
                                            }

                                            // A failed conversion keeps a blank Checkout with an
                                            // empty key; the pair is still added so the count
                                            // advances.
                                            override fun onDataChange(checkoutDataSnapshot: DataSnapshot) {
                                                var eCheckoutKey = ""
                                                var eventCheckout = Checkout()

                                                try {
                                                    eventCheckout = FireModelConverter.fromSnapshot(checkoutDataSnapshot, Checkout::class.java)!!
                                                    eCheckoutKey = checkoutDataSnapshot.key!!
                                                } catch (e: Exception) {
                                                    eCheckoutKey = ""
                                                }

                                                val checkout = Pair(eCheckoutKey, eventCheckout)
                                                val eventPair = Pair(eventKey, event)
                                                val dataItem = CheckoutMergedEventItem(event = eventPair, checkout = checkout)

                                                val allMerged = synchronized(mergedEventItems) {
                                                    mergedEventItems.add(dataItem)
                                                    mergedEventItems.size == employeeEventCount
                                                }

                                                // This callback already runs on the main thread, so
                                                // reloadCheckouts is called directly.
                                                if (allMerged) {
                                                    LogUtils.log("MonthCheckoutActivity() : getEmployeeEventData() : get Checkout : DONE #$itemsCounter / $employeeEventCount -> ${mergedEventItems.size}")
                                                    reloadCheckouts()
                                                } else {
                                                    itemsCounter++
                                                }
                                            }
                                        })
                                    }
                                }

                                return ArrayList<CheckoutItem>()
                            }
                        }, object : com.fabiendevos.nanotasks.Completion<ArrayList<CheckoutItem>> {
                            // On a background failure the list is rebuilt from whatever has been
                            // merged so far.
                            override fun onError(context: Context, e: Exception) {
                                LogUtils.log(e.localizedMessage)
                                reloadCheckouts()
                            }

                            override fun onSuccess(context: Context, result: ArrayList<CheckoutItem>) {
                            }
                        })
                    }

                    LogUtils.log("MonthCheckoutActivity : getEmployeeEventData : mEvents:$employeeEventCount")

                }
            }
            query.addValueEventListener(listener)
            listener
        }

    }

    /**
     * Gives the adapter the flattened list, toggles the empty-state view and fades out the loader.
     */
    private fun updateAdapterRecycler(inputDayModelList: ArrayList<CheckoutDayModel>, flattedItems: ArrayList<CheckoutItem>) {
        LogUtils.log("updateRecyclerView() : START : inputDayModelList: ${inputDayModelList.size} \t flattedItems: ${flattedItems.size}")
        isLoaded = true
        sectionAdapter!!.setItems(flattedItems)
        sectionAdapter?.notifyDataSetChanged()

        // The empty state shows when there are at most one flattened item. Example: 1 item shows
        // it, 2 hide it.
        findViewById<ConstraintLayout>(R.id.noCheckout).visibility = if (flattedItems.size > 1) View.GONE else View.VISIBLE

        if (findViewById<ConstraintLayout>(R.id.loaderLayout).visibility == View.VISIBLE
                && findViewById<ConstraintLayout>(R.id.loaderLayout) != null
        ) {
            // The thread only posts the fade-out back to the UI thread.
            val hideAnimThread = Thread(Runnable {
                runOnUiThread {
                    hideLoader(findViewById<ConstraintLayout>(R.id.loaderLayout))
                }
            })
            hideAnimThread.start()
        }
        LogUtils.log("updateRecyclerView() : END ")
    }

    /**
     * Rebuilds the month from the merged sale and event lists using CheckoutHelper's own range for
     * day 1 of the month under MONTH_DAILY.
     */
    private fun reloadCheckouts() {
        val date = CheckoutDayModel(
                year.toString(),
                month.toString(),
                "1"
        )

        val rng = CheckoutHelper().calculateBeginEnd(date, PlanType.MONTH_DAILY)
        val beginAtDate: Double = rng.first
        val endAtDate: Double = rng.second

        LogUtils.log(
                "MonthCheckoutActivity () : updateRecyclerViewWrapper : beginTimestamp : ${longToDate(beginAtDate.toLong(), "yyyy-MM-dd, hh:mm a")} ->${longToDate(endAtDate.toLong(), "yyyy-MM-dd, hh:mm a")}"
        )

        val checkoutHelper = CheckoutHelper()
        val theFragment = this@MonthCheckoutActivity

        // The end bound is passed before the begin bound, in the order the helper's parameters
        // take.
        checkoutHelper.divideCheckoutItems(this, PlanType.MONTH_DAILY, theFragment.mergedEventItems, theFragment.mergedSaleItems, endAtDate, beginAtDate, object : CheckoutHelper.DivideCallback {
            override fun onDivideResult(isAllDone: Boolean, lists: Any?) {
                // Partial results are ignored; only a finished division replaces the lists.
                if (isAllDone) {
                    val checkoutLists: Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>> =
                            lists as Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>>

                    // The new lists replace the old ones, and the adapter receives the flattened
                    // list through setItems.
                    theFragment.dayModels = checkoutLists.first
                    theFragment.flattedItems = checkoutLists.second

                    theFragment.updateAdapterRecycler(theFragment.dayModels, theFragment.flattedItems)
                }
            }
        })

    }

    /**
     * Fades the view to full opacity over 300 ms, but only until the first data load.
     */
    fun showLoader(view: View) {
        if (isLoaded) return

        com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator()) {
            animate(view).toBe{
                alpha(1.0F)
            }
        }.start()
    }

    /**
     * Fades to transparent over 300 ms and then makes the view invisible; this does not check
     * isLoaded.
     */
    fun hideLoader(view: View) {
        com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator()) {
            animate(view).toBe{
                alpha(0.0F)
                invisible()
            }
        }.start()
    }

    /**
     * Acts only on RESULT_OK with request code 111 and an uploading event key, then updates that
     * row's uploading state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            data ?: return
            if (!data.hasExtra("MEMO_UPLOADING_EVENT_KEY")) return
            val eventKey = data.getSerializableExtra("MEMO_UPLOADING_EVENT_KEY") as String
            // Finding the row relies on the adapter's stable id being the event key's hashCode,
            // which setHasStableIds in onCreate enables.
            val vh = findViewById<RecyclerView>(R.id.monthCheckoutList).findViewHolderForItemId(eventKey.hashCode().toLong())
            sectionAdapter!!.updateUploadingState(vh!! as CheckoutSectionAdapter.BodyViewHolder)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_month_checkout)

        glideRequestManager = Glide.with(applicationContext)
        dialog = LayoutInflater.from(this).inflate(R.layout.popup_event_detail, null)
        // DataService must return a root reference here, or the !! throws.
        rootRef = DataService().getRootRef()!!
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        ViewUtils.setRippleBackground(backBtn, this)
        backBtn.expandTouchArea(400)
        backBtn.safeClick { finish() }

        // Year, month and employee are set before onResume starts loading, since the range and the
        // queries depend on them.
        year = args.year
        month = args.month

        salon = App.getCurrentSalonPair().salon
        salonKey = App.getCurrentSalonPair().key
        employee = args.employee
        employeeKey = employee.key.orEmpty()

        findViewById<TextView>(R.id.title_employee_name).run {
            text = employee.name
            TextStyler(null, FontWeight.BOLD, this)
        }

        // The month is formatted as "yyyy MMM" in the default locale, parsed back with
        // SimpleDateFormat, and reformatted by DateFormatter2 for the title.
        org.joda.time.DateTime().withDate(year, month, 1).toString("yyyy MMM", Locale.getDefault()).let {
            val dateAsTimestamp = SimpleDateFormat("yyyy MMM").parse(it)
            val dateInString = DateFormatter2().formatDateWithPattern(dateAsTimestamp, "yyyy MMM")

            findViewById<TextView>(R.id.title_date).run {
                text = "${getString(R.string.btn_Monthly_sales)} : $dateInString"
            }
            TextStyler(null, null, findViewById<TextView>(R.id.title_employee_name))
        }

        // The toolbar is marked selected while the list can still scroll up;
        // setOnScrollChangeListener needs API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<RecyclerView>(R.id.monthCheckoutList).setOnScrollChangeListener { _, _, _, _, _ ->
                findViewById<Toolbar>(R.id.toolbar_month_checkout).isSelected = findViewById<RecyclerView>(R.id.monthCheckoutList).canScrollVertically(-1)
            }
        }
        // Built with the initial empty lists; later data arrives through setItems in
        // updateAdapterRecycler.
        sectionAdapter = CheckoutSectionAdapter(
                this,
                this,
                PlanType.MONTH_DAILY,
                dayModels,
                flattedItems,
                this,
                salon,
                glideRequestManager,
                null)

        findViewById<RecyclerView>(R.id.monthCheckoutList).apply {
            setHasFixedSize(false)
            // Keeps up to 100 off-screen rows cached.
            setItemViewCacheSize(100)
            layoutManager = WrapContentLinearLayoutManager(this@MonthCheckoutActivity, RecyclerView.VERTICAL, false)
            // Stable ids are required for findViewHolderForItemId in onActivityResult.
            sectionAdapter!!.setHasStableIds(true)
            adapter = sectionAdapter
        }

    }

    /**
     * Removes the persistent listeners that onResume's load attached.
     */
    override fun onPause() {
        super.onPause()

        detachListeners()

    }

    /**
     * Each resume reloads the whole chain after 300 ms, so returning from another screen refreshes
     * the list.
     */
    override fun onResume() {
        super.onResume()
        App.logScreen(ScreenName.income_daily_trend, this, salonKey)
        Handler().postDelayed({
            loadSalesFor(employeeKey)
        }, 300L)
    }


}
