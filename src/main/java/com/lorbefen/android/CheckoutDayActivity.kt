/*
 * Loads the sales and events of one employee for a day or a week from the Firebase Realtime
 * Database, or of the whole salon when STAT_SALON_SELECTED is chosen, pairs each with its
 * checkout, and shows them in a sectioned list under a collapsing summary header. A load runs as a
 * fixed chain. getSaleData2 queries sales, and SaleDataListener fetches each sale's checkout into
 * mergedSaleItems. Once expectedSaleCount entries have arrived, getEmployeeEventData queries
 * events, and EventsDataListener fills mergedEventItems up to checkoutCount. The entry that
 * completes that count, or an empty event result, calls updateRecyclerViewWrapper. It detaches
 * every listener and lets CheckoutHelper build dayModels and checkoutItems for the adapter and
 * summary.
 */
package com.lorbefen.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutDurationViewModel
import com.lorbefen.android.model.CheckoutItem
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Sale
import com.lorbefen.android.model.Salon
import com.lorbefen.android.progressbarControl.CircleProgressBar
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.SaleAddActivity
import com.lorbefen.android.ui.adapter.CheckoutSectionAdapter
import com.lorbefen.android.ui.CalendarFragment
import com.lorbefen.android.utils.CardLayout
import com.lorbefen.android.utils.CheckoutDayActivityArgs
import com.lorbefen.android.utils.CheckoutEditArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.DateFormatUtils
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PlanType
import com.lorbefen.android.utils.ReceiptArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import ooo.oxo.library.widget.PullBackLayout
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.fabiendevos.nanotasks.BackgroundWork
import com.fabiendevos.nanotasks.Completion
import com.fabiendevos.nanotasks.Tasks
import com.lorbefen.android.data.FireModelConverter
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import com.github.florent37.kotlin.pleaseanimate.core.Expectations
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import kotlin.jvm.internal.Ref

/**
 * 社員の一日分のイベントとセールを、それぞれのチェックアウトと組にして読み込む画面.
 */

class CheckoutDayActivity : BaseActivity(), CheckoutSectionAdapter.OnCheckoutClickListener, PullBackLayout.Callback {


    /**
     * Built once in onCreate with the then-empty lists; each load gives it the new lists through
     * setItems and setDayModels instead of rebuilding it.
     */
    private var adapter: CheckoutSectionAdapter? = null
    /**
     * Day the screen is opened for, taken from the intent. Its year, month and day strings feed
     * every range computation and the date of new entries, and in week mode onCreate rewrites them
     * to the selected week's first day. Most readers dereference it with !!, so loading needs it
     * set.
     */
    private var dayModel: CheckoutDayModel? = null

    private var dayCount: Int = 0
    /**
     * Request codes for child screens. The codes 881 and 887 are passed as literals elsewhere, and
     * onActivityResult reloads for these codes and for 881 and 887 alike.
     */
    private val calendarRequestCode = 111
    private val eventDetailRequestCode = 222
    private val saleRequestCode = 444
    private val checkoutRequestCode = 666
    private val saleAddRequestCode = 778
    /**
     * Number of sales in the current result that carry a checkout_key. It is set before their
     * checkout listeners attach, and the sale phase ends when mergedSaleItems.size reaches it.
     */
    var expectedSaleCount = 0
    var subtotalCount: Int = 0
        private set
    /**
     * Number of event children in the latest event snapshot, whether or not they have a checkout.
     * The event phase ends when mergedEventItems.size equals it.
     */
    var checkoutCount: Int = 0

    /**
     * Sale query and its listener, held so detachListeners3 can remove them before a reload and
     * when the screen pauses.
     */
    private var saleDataQuery: Query? = null
    private var saleDataListener: ValueEventListener? = null

    /**
     * Holds only the most recent sale checkout reference. Every attached pair is also kept in
     * saleCheckoutRegistrations so that all of them can be removed.
     */
    var saleCheckoutRef: com.google.firebase.database.DatabaseReference? = null
    private var saleCheckoutListener: ValueEventListener? = null

    /**
     * Event range query and its listener, replaced on each getEmployeeEventData call and removed
     * by detachListeners3.
     */
    private var employeeEventQuery: Query? = null
    private var employeeEventListener: ValueEventListener? = null

    /**
     * Like saleCheckoutRef, this holds only the last event checkout reference, and
     * dialogEventRegistrations keeps all of them. EventListLoader writes it from its background
     * thread.
     */
    var dialogEventRef: com.google.firebase.database.DatabaseReference? = null
    private var dialogEventListener: ValueEventListener? = null

    /**
     * Every checkout reference and listener attached during a load, kept so detachListeners3 can
     * remove each one. The event list is guarded by its own lock because the background loader
     * adds to it.
     */
    private val saleCheckoutRegistrations = ArrayList<Pair<com.google.firebase.database.DatabaseReference, ValueEventListener>>()
    private val dialogEventRegistrations = ArrayList<Pair<com.google.firebase.database.DatabaseReference, ValueEventListener>>()

    /**
     * Built in onPullStart and driven by onPull. It stays null until the first pull starts, so an
     * earlier onPull only moves the progress circle.
     */
    private var appBarAnimator: com.github.florent37.kotlin.pleaseanimate.PleaseAnim? = null

    /**
     * Results of a load. mergedSaleItems and mergedEventItems gather the raw pairs from the
     * database callbacks, and dayModels and checkoutItems are what CheckoutHelper builds from them
     * for the adapter.
     */
    private var dayModels: ArrayList<CheckoutDayModel> = ArrayList()
    private var mergedEventItems: ArrayList<CheckoutMergedEventItem> = ArrayList()
    private var mergedSaleItems: ArrayList<CheckoutMergedSaleItem> = ArrayList()
    var checkoutItems: ArrayList<CheckoutItem> = ArrayList()

    /**
     * One Glide manager on the application context, shared by the adapter and by every popup.
     */
    lateinit var mGlideRequestManager: RequestManager

    /**
     * Popup layout inflated once in onCreate and reused by each EventPopup this screen opens.
     */
    lateinit var dialog: View

    /**
     * Employee key chosen on the previous screen. STAT_SALON_SELECTED switches the queries to the
     * whole salon, and an empty value means this screen's employee.
     */
    private var selectedKey: String? = null

    /**
     * Stays ONE_DAY unless onCreate finds a week selection, in which case it becomes ONE_WEEK. It
     * is passed to the adapter and to CheckoutHelper.
     */
    private var dayRange: PlanType = PlanType.ONE_DAY
    /**
     * True when the intent carries a year. Week mode also needs the month and week, which are
     * checked where they are read.
     */
    private var hasWeekSelection = false
    private var yearField: Int? = null
    private var monthField: Int? = null
    private var weekField: Int? = null

    /**
     * Created in onCreate only when a key is selected. It holds the selection and, in week mode,
     * the week's bounds and numbers.
     */
    private var durationViewModel: CheckoutDurationViewModel? = null
    var employee = Employee()
        private set
    var employeeKey = ""
        private set
    private var event = Event()
    private var eventKey = ""
    private var salon = Salon()
    private var salonKey = ""

    init {
        DataService().getDatabaseReference()!!
        DataService().getDatabaseReference()!!
        DataService().getDatabaseReference()!!
        DataService().getDatabaseReference()!!
        DataService().getDatabaseReference()!!
    }

    /**
     * Parsed from the intent on first access, which happens in onCreate once the intent exists.
     */
    private val args by lazy { CheckoutDayActivityArgs.fromIntent(intent) }


    /**
     * Returns the range to query in epoch seconds, with the later bound first and the earlier
     * bound second. In week mode the week comes from the selection fields and the day argument is
     * ignored, while year and month still choose the month given to getWeekRange. Otherwise the
     * range covers the given day.
     */
    @Suppress("HardCodedStringLiteral")
    private fun calculateWeekRange(year: Int, month: Int, day: Int): Pair<Double, Double> {
        if (hasWeekSelection) {
            val weekStartYear = yearField
            val weekStartMonth = monthField
            val weekStartField = weekField
            if (weekStartYear != null && weekStartMonth != null && weekStartField != null) {

                // Day of the month on which the selected week starts, as DateFormatter2 computes
                // it; a value of 0 or below is handled before the 1st further down.
                val weekStartDay =
                    DateFormatter2().getWeekStartDay(weekStartYear, weekStartMonth, weekStartField)

                // Bounds of the selected week in seconds, cast to Double. The false variant below
                // returns the same week as Joda times.
                val weekBegin =
                    DateFormatter2().getWeekRange(year, month, weekStartField, true).first as Double
                val weekEnd =
                    DateFormatter2().getWeekRange(year, month, weekStartField, true).second as Double


                val weekStartBeginJoda =
                    DateFormatter2().getWeekRange(year, month, weekStartField, false).first as DateTime
                val weekStartEndJoda =
                    DateFormatter2().getWeekRange(year, month, weekStartField, false).second as DateTime

                dayCount = DateFormatter2().daysBetween(
                    weekStartBeginJoda,
                    weekStartEndJoda
                )

                // A start day that is not positive counts back from the 1st. Day d becomes the 1st
                // minus (1 - d) days, so 0 is the day before the 1st and -2 is three days before
                // it.
                val beginJoda: DateTime = if (weekStartDay <= 0) {
                    DateTime().withDate(weekStartYear, weekStartMonth, 1).withTimeAtStartOfDay().minusDays((weekStartDay - 1) * -1)
                } else {
                    DateTime().withDate(weekStartYear, weekStartMonth, weekStartDay).withTimeAtStartOfDay()
                }
                // Seven calendar days after the start, still at midnight.
                val endJoda: DateTime = beginJoda.plusWeeks(1)
                val beginSeconds = beginJoda.millis / 1000
                val endSeconds = endJoda.millis / 1000
                dayCount = DateFormatter2().daysBetween(beginJoda, endJoda)


                LogUtils.logger.log("calculateBeginEndAtJoda() : " + DateFormatter2().toCalendar(weekBegin).time.toString() + " -> " + DateFormatter2().toCalendar(weekEnd).time.toString() + " : " + dayCount + " Days")

                // Later bound first. The bounds returned here come from getWeekRange, not from
                // beginJoda and endJoda.
                return Pair(weekEnd, weekBegin)

            }
        }

        // range of the single selected day
        val beginJoda: DateTime = DateTime().withDate(year, month, day).withTimeAtStartOfDay()
        // plusDays keeps the next local midnight even on a day of 23 or 25 hours.
        val end = beginJoda.plusDays(1)
        val start = beginJoda.minusDays(0)

        // Last second of the day. With midnight at T seconds the pair is (T + 86399, T) on a
        // 24-hour day, and Firebase startAt and endAt treat both bounds as inclusive.
        val weekStartEnd = (end.millis / 1000).toDouble() - 1
        val weekEndEnd = (start.millis / 1000).toDouble()

        dayCount = DateFormatter2().daysBetween(beginJoda, start) - 1

        LogUtils.logger.log("calculateBeginEndAtJoda() : " + DateFormatter2().toCalendar(weekStartEnd).time.toString() + " -> " + DateFormatter2().toCalendar(weekEndEnd).time.toString() + " : " + dayCount + " Days")
        return Pair(weekStartEnd, weekEndEnd)

    }


    /**
     * Ends the sale phase once every expected sale checkout is merged and then starts the event
     * query. The companion's invokeCheckIfLoadSaleDone makes the same check for the listeners.
     */
    private fun checkIfLoadSaleDone2() {
        LogUtils.logger.log("getSaleData() : checkIfLoadSaleDone() : " + mergedSaleItems.size.toString() + " / " + expectedSaleCount)

        if (mergedSaleItems.size == expectedSaleCount) {
            LogUtils.logger.log("GetSaleData() : ALL DONE " + mergedSaleItems.size.toString() + " / " + expectedSaleCount)
            getEmployeeEventData(this.employeeKey, null)
        }
    }


    /**
     * Opens customer selection to add an entry, or to attach a customer to an existing event, on
     * the day this screen shows. Request code 887 makes onActivityResult reload.
     */
    private fun createEvent(v: View, calltype: Int, event: Event?, eventKey: String?) {
        LogUtils.logger.log(
            ("CheckoutDayActivity : createEvent : calltype:" + calltype + " event.begin_at:" + event?.let {
                ViewUtils.formatDateTime(
                    it.begin_at
                )
            })
        )
        var eventTemp = Event()
        // Only the event's date object is reused; its year, month, day and time of day are
        // overwritten below.
        val selectedDate = if (event != null) {
            (DateFormatter2().toCalendar(event.begin_at))
                ?: Calendar.getInstance(Locale.getDefault())
        } else {
            Calendar.getInstance(Locale.getDefault())
        }
        // dayModel must be set. Calendar.MONTH is zero-based, so a stored month of 3 becomes 2.
        selectedDate.set(Calendar.YEAR, dayModel?.year!!.toInt())
        selectedDate.set(Calendar.MONTH, dayModel?.month!!.toInt() - 1)
        selectedDate.set(Calendar.DATE, dayModel?.day!!.toInt())
        selectedDate.set(Calendar.HOUR_OF_DAY, 0)
        selectedDate.set(Calendar.MINUTE, 0)
        selectedDate.set(Calendar.SECOND, 0)

        eventTemp.booked_by_customer = false
        eventTemp.salon_key = salonKey
        LogUtils.logger.log("CheckoutDayActivity : createEvent : mSelectedKey: " + selectedKey + " : selectedDate:" + selectedDate.time)

        // With the salon-wide view or no selection, the new entry is booked under this screen's
        // employee; any other key books it under that employee.
        val eventEmployeeKey = if (selectedKey.isNullOrEmpty() || selectedKey == "STAT_SALON_SELECTED") {
            this.employeeKey
        } else {
            selectedKey!!
        }
        eventTemp.employee_key = eventEmployeeKey

        // Center of the tapped view in screen pixels, handed to the next screen. For a view at
        // (100, 400) with a size of 200 by 80, the pair is (200, 440).
        val coordinates = IntArray(2)
        v.getLocationOnScreen(coordinates)
        ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, "transition")
        val x: Int = coordinates[0] + (v.width / 2)
        val y: Int = coordinates[1] + (v.height / 2)
        val eventAddCoordinates = Pair(x, y)
        // Only calltype 881 with a real event key edits the passed event, which must then be
        // non-null. Every other call starts from the blank eventTemp.
        if (calltype == 881
            && !eventKey.isNullOrEmpty()
        ) {
            CustomerSelectActivityArgs(
                calltype,
                employee,
                null,
                event!!,
                selectedDate,
                eventAddCoordinates
            ).startForResult(this, 887)

        } else {

            CustomerSelectActivityArgs(
                calltype,
                employee,
                null,
                eventTemp,
                selectedDate,
                eventAddCoordinates
            ).startForResult(this, 887)

        }
    }


    /**
     * Removes the four single listeners and every registered checkout listener, then empties both
     * registration lists. It is called before each new query, when a load finishes, and in onPause
     * and onDestroy, so that callbacks of an earlier load stop before the lists are cleared and
     * refilled.
     */
    private fun detachListeners3() {
        if (saleDataListener != null && saleDataQuery != null) {
            saleDataQuery?.removeEventListener(saleDataListener!!)
            LogUtils.logger.log("CheckoutDayActivity : detachListeners() mSaleDataListener Detached")
        }


        if (saleCheckoutListener != null && saleCheckoutRef != null) {
            saleCheckoutRef?.removeEventListener(saleCheckoutListener!!)
            LogUtils.logger.log("CheckoutDayActivity : detachListeners() mSaleCheckoutListener Detached")

        }


        if (employeeEventListener != null && employeeEventQuery != null) {
            employeeEventQuery?.removeEventListener(employeeEventListener!!)
            LogUtils.logger.log("CheckoutDayActivity : detachListeners() mEmployeeEventListener Detached")

        }

        if (dialogEventListener != null && dialogEventRef != null) {
            dialogEventRef?.removeEventListener(dialogEventListener!!)
            LogUtils.logger.log("CheckoutDayActivity : detachListeners() mDialogEventListener Detached")

        }

        saleCheckoutRegistrations.forEach { it.first.removeEventListener(it.second) }
        saleCheckoutRegistrations.clear()

        // Locked because EventListLoader adds to this list from its background thread under the
        // same lock.
        synchronized(dialogEventRegistrations) {
            dialogEventRegistrations.forEach { it.first.removeEventListener(it.second) }
            dialogEventRegistrations.clear()
        }

        LogUtils.logger.log("CheckoutDayActivity : detachListeners() ALL Detached")
    }


    /**
     * Queries the events whose begin_at lies in the shown day or week, either salon-wide or for
     * one employee, and leaves the result to EventsDataListener. The range comes from
     * calculateWeekRange.
     */
    private fun getEmployeeEventData(employeeKey: String, startAtDouble: Double?) {
        val startTime = System.currentTimeMillis()
        LogUtils.logger.log("PerformanceCheck : getEmployeeEventData START : startTime : $startTime ")

        val year = dayModel!!.year.toInt()
        val month = dayModel!!.month!!.toInt()
        val day = dayModel!!.day!!.toInt()
        val weekBeginEnd = calculateWeekRange(year, month, day)

        // Despite the names, the first value is the later bound and the second the earlier one, so
        // startAt receives the earlier bound.
        val (weekBeginDouble, weekEndDouble) = weekBeginEnd

        findViewById<ConstraintLayout?>(R.id.loaderLayout)?.let {
            showLoader(it)
        }


        // STAT_SALON_SELECTED queries the salon's events and does not use employeeKey.
        employeeEventQuery = if (!selectedKey.isNullOrEmpty() && selectedKey == "STAT_SALON_SELECTED") {
            DataService().getSalonEventsQuery(App.getSalonInfo().key)?.orderByChild("begin_at")
                ?.startAt(weekEndDouble)
                ?.endAt(weekBeginDouble)
        } else {
            DataService().getEmployeeEventsQuery(employeeKey)?.orderByChild("begin_at")
                ?.startAt(weekEndDouble)
                ?.endAt(weekBeginDouble)
        }

        // keepSynced keeps this query's data synced in the local cache even while no listener is
        // attached.
        employeeEventQuery?.keepSynced(true)

        // If the query is null, employeeEventListener stays null and nothing loads, so the loader
        // stays shown.
        val eventsListener = employeeEventQuery?.let { query ->
            EventsDataListener(this, startTime).also { query.addValueEventListener(it) }
        }
        employeeEventListener = eventsListener

    }

    /**
     * First step of every load. It queries the sales whose sale_at lies in the range, after
     * removing all listeners of any previous load.
     */
    private fun getSaleData2(employeeKey: String) {
        val startTime = System.currentTimeMillis()
        LogUtils.logger.log("PerformanceCheck : getSaleData START : startTime : $startTime ")

        val year = dayModel!!.year.toInt()
        val month = dayModel!!.month!!.toInt()
        val day = dayModel!!.day!!.toInt()
        val weekBeginEndInstants = calculateWeekRange(year, month, day)

        // Named by position: weekEndEnd is the later bound and weekBeginEnd the earlier one, which
        // matches startAt and endAt below.
        val (weekEndEnd, weekBeginEnd) = weekBeginEndInstants

        findViewById<ConstraintLayout?>(R.id.loaderLayout)?.let {
            showLoader(it)
        }


        // Detached before the new query so that a reload does not leave a second set of listeners
        // feeding the same lists.
        detachListeners3()

        saleDataQuery = if (!selectedKey.isNullOrEmpty() && selectedKey == "STAT_SALON_SELECTED") {
            DataService().getSalonSalesQuery(App.getSalonInfo().key)?.orderByChild("sale_at")
                ?.startAt(weekBeginEnd)
                ?.endAt(weekEndEnd)
        } else {
            DataService().getEmployeeSalesQuery(employeeKey)?.orderByChild("sale_at")
                ?.startAt(weekBeginEnd)
                ?.endAt(weekEndEnd)
        }

        saleDataQuery?.keepSynced(true)

        val saleListener = saleDataQuery?.let { query ->
            SaleDataListener(this).also { query.addValueEventListener(it) }
        }
        saleDataListener = saleListener


    }


    /**
     * Drives three collapse animations from the app bar offset, and each of them finishes at a
     * different point of the scroll.
     */
    private fun setupAppBarListener() {
        (findViewById<AppBarLayout>(R.id.app_bar_layout)).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Read once from the first callback and kept, so later layout changes to the app bar
            // do not change the scale.
            private var scrollRange = -1
            private var scrollPercent = 100.0f

            private val toolbarAnimation: com.github.florent37.kotlin.pleaseanimate.PleaseAnim
            private val detailAnimation: com.github.florent37.kotlin.pleaseanimate.PleaseAnim
            private val cardAnimation: com.github.florent37.kotlin.pleaseanimate.PleaseAnim

            init {
                com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator(), { val anim = this;
                    val toolbar = findViewById<Toolbar>(R.id.toolbar_sale_daily)
                    anim.animate(toolbar).toBe(ToolbarCollapseExpectation.instance)
                })

                toolbarAnimation = com.github.florent37.kotlin.pleaseanimate.please(block = { val anim = this;
                    val toolbarContainer = findViewById<ConstraintLayout>(R.id.toolbar_container)
                    anim.animate(toolbarContainer).toBe({ val expectations = this;
                        val toolbar = findViewById<Toolbar>(R.id.toolbar_sale_daily)
                        expectations.aboveOf(toolbar)
                    })
                    val detailTitle = findViewById<ConstraintLayout>(R.id.detail_title)
                    anim.animate(detailTitle).toBe(DetailTitleCollapseExpectation.instance)
                    val header = findViewById<RelativeLayout>(R.id.header)
                    anim.animate(header).toBe(HeaderCollapseExpectation.instance)
                })

                detailAnimation = com.github.florent37.kotlin.pleaseanimate.please(block = { val anim = this;
                    val detailSub1 = findViewById<ConstraintLayout>(R.id.detail_sub1)
                    anim.animate(detailSub1).toBe(DetailSub1CollapseExpectation.instance)
                    val detailSub2 = findViewById<ConstraintLayout>(R.id.detail_sub2)
                    anim.animate(detailSub2).toBe(DetailSub2CollapseExpectation.instance)
                })

                cardAnimation = com.github.florent37.kotlin.pleaseanimate.please(block = { val anim = this;
                    val cardLayout = findViewById<CardLayout>(R.id.card_layout)
                    anim.animate(cardLayout).toBe(CardLayoutCollapseExpectation.instance)
                })
            }


            @Suppress("HardCodedStringLiteral")
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {

                if (scrollRange == -1) {
                    scrollRange = (appBarLayout.totalScrollRange)
                }

                // The offset runs from 0 down to -scrollRange, so the percent runs from 0 when
                // expanded to 1 when collapsed.
                scrollPercent = i * -1.0f / scrollRange

                // The multipliers make the toolbar finish at 40% of the scroll, the detail rows at
                // about 43% and the card at 50%. At an offset of -120 with a range of 300 the
                // percent is 0.4, which gives 1.0, 0.92 and 0.8.
                toolbarAnimation.setPercent(scrollPercent * 2.5f)


                detailAnimation.setPercent(scrollPercent * 2.3f)
                cardAnimation.setPercent(scrollPercent * 2.0f)


                // The card is drawn selected as soon as the bar moves away from its expanded
                // position.
                if (scrollPercent > 0.0f)
                    findViewById<CardLayout>(R.id.card_layout).isSelected = true
                else
                    findViewById<CardLayout>(R.id.card_layout).isSelected = false


            }

        })
    }


    /**
     * Pushes the built lists to the adapter, hides the loader and refreshes the summary. It runs
     * on the main thread from updateRecyclerViewWrapper's callback, and inputDayModelList must be
     * non-null.
     */
    @Suppress("HardCodedStringLiteral")
    private fun updateRecyclerView2(inputDayModelList: ArrayList<CheckoutDayModel>?, flattedItems: ArrayList<CheckoutItem>) {
        val startTime = System.currentTimeMillis()
        LogUtils.logger.log("PerformanceCheck : updateRecyclerView() START : startTime : $startTime ")

        LogUtils.logger.log("updateRecyclerView() : START : inputDayModelList: " + inputDayModelList!!.size + " \t flattedItems: " + flattedItems.size)

        adapter?.setItems(flattedItems)
        adapter?.setDayModels(inputDayModelList)
        adapter?.notifyDataSetChanged()

        // The loader is hidden only while it is visible, so a second call does not start the fade
        // again.
        findViewById<ConstraintLayout?>(R.id.loaderLayout)?.let {
            if (it.visibility == View.VISIBLE) {
                hideLoader(it)
            }
        }

        // The summary is refreshed only when the first item (the day header; the divider ends the
        // list with a footer) carries a day model; an empty list leaves the summary as set in onCreate.
        if (flattedItems.size >= 1 && flattedItems[0].dayModel != null) {
            LogUtils.logger.log("CheckoutDayActivity : updateRecyclerView : " + inputDayModelList[0].priceTotal + " = " + inputDayModelList[0].priceSales + " + " + inputDayModelList[0].priceCheckouts + " ")
            updateSummary(flattedItems)
        } else {
            LogUtils.logger.log("CheckoutDayActivity : updateRecyclerView : Data NONE")
        }

        LogUtils.logger.log("PerformanceCheck : updateRecyclerView END : Performance Duration: " + ((System.currentTimeMillis() - startTime).toDouble() / 1000).toString() + " " + "sec")

    }


    /**
     * Final step of a load, reached through the companion once all events are merged. It detaches
     * every listener, so later database changes do not reach this screen until the next reload,
     * and it asks CheckoutHelper to split the merged events and sales over the day or week.
     */
    @Suppress("HardCodedStringLiteral")
    private fun updateRecyclerViewWrapper() {
        val year: Int = dayModel!!.year.toInt()
        val month: Int = dayModel!!.month!!.toInt()
        val day = dayModel!!.day!!.toInt()

        // Later bound first and earlier bound second; the helper receives them in the order begin,
        // end.
        val (weekEndEnd, weekBeginEnd) = calculateWeekRange(year, month, day)


        findViewById<ConstraintLayout?>(R.id.loaderLayout)?.let {
            showLoader(it)
        }


        detachListeners3()


        LogUtils.logger.log("CheckoutDayActivity : updateRecyclerViewWrapper: begin : " + DateFormatUtils.formatTimestamp(weekEndEnd.toLong(), "yyyy-MM-dd, hh:mm a") + " -> end : " + DateFormatUtils.formatTimestamp(weekBeginEnd.toLong(), "yyyy-MM-dd, hh:mm a"))
        val helper = CheckoutHelper()

        helper.divideCheckoutItems(this, dayRange,
            mergedEventItems, mergedSaleItems, weekBeginEnd, weekEndEnd,
            object : CheckoutHelper.DivideCallback {
                // On failure the fields keep their current contents, which are shown again as they
                // are.
                override fun onDivideResult(status: Boolean, obj: Any?) {

                    if (status) {
                        @Suppress("UNCHECKED_CAST")
                        val inputPair = obj as Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>>

                        // The fields are replaced with new lists. updateRecyclerView2 gives these
                        // to the adapter, which was built with the earlier lists.
                        dayModels = inputPair.first
                        checkoutItems = inputPair.second

                    }

                    updateRecyclerView2(dayModels, checkoutItems)

                }
            }
        )

    }


    /**
     * Fills the header totals from the flattened items. In day mode only the first item's day
     * model is used. In week mode the four figures are summed over every item that has a day
     * model, and missing values count as 0.
     */
    @Suppress("HardCodedStringLiteral")
    private fun updateSummary(inputDayModelList: ArrayList<CheckoutItem>) {
        var model = CheckoutDayModel()
        // A list of size 0 or 1 keeps a fresh CheckoutDayModel; the empty list that onCreate
        // passes takes this path.
        if (inputDayModelList.size > 1) {

            model = inputDayModelList[0].dayModel ?: CheckoutDayModel()
        }


        val priceCheckouts: Double
        val priceSales: Double
        val completeCount: Int
        val saleCount: Int
        val titleView: TextView
        val titleResId: Int


        if (hasWeekSelection) {
            // Example: three items with priceCheckouts of 100, none and 50 give 150.
            priceCheckouts = inputDayModelList.sumOf {
                (it.dayModel?.priceCheckouts ?: 0.0)
            }
            priceSales = inputDayModelList.sumOf {
                (it.dayModel?.priceSales ?: 0.0)
            }
            completeCount = inputDayModelList.sumOf {
                (it.dayModel?.complete ?: 0)
            }

            saleCount = inputDayModelList.sumOf {
                (it.dayModel?.sale ?: 0)
            }

            titleView = findViewById(R.id.today_sale_title_big)
            titleResId = R.string.title_Week_total

        } else {
            priceCheckouts = model.priceCheckouts
            priceSales = model.priceSales
            completeCount = model.complete
            saleCount = model.sale

            titleView = findViewById(R.id.today_sale_title_big)
            titleResId = R.string.title_Day_total

        }


        titleView.text = getString(titleResId)

        // The big figure is the sum of both parts, so 150 from checkouts plus 40 from sales shows
        // 190.
        findViewById<TextView>(R.id.today_sale_value).text = ViewUtils.formatPrice(priceCheckouts + priceSales)
        findViewById<TextView>(
            R.id.detail_sub_appointment
        ).text =
            getString(R.string.title_Procedure_Revenue) + " " + completeCount
        findViewById<TextView>(
            R.id.detail_sub_etc
        ).text =
            getString(R.string.title_sales_etc) + " " + saleCount
        findViewById<TextView>(
            R.id.detail_sub_appointment_value
        ).text =
            "+ " + ViewUtils.formatPrice(priceCheckouts)
        findViewById<TextView>(
            R.id.detail_sub_etc_value
        ).text =
            "+ " + ViewUtils.formatPrice(priceSales)
        findViewById<TextView>(
            R.id.add_sale_title
        ).text =
            "+ " + getString(R.string.title_sales_etc) + " " + saleCount

        TextStyler(null, null, findViewById<TextView>(R.id.today_sale_title_big))

        TextStyler(null, null, findViewById<TextView>(R.id.detail_sub_appointment))

        TextStyler(null, null, findViewById<TextView>(R.id.detail_sub_etc))

        TextStyler(null, null, findViewById<TextView>(R.id.today_sale_title))

        TextStyler(null, null, findViewById<TextView>(R.id.today_sale_title_big))

        TextStyler(null, null, findViewById<TextView>(R.id.dateText))


        TextStyler(null, null, findViewById<TextView>(R.id.add_service_title))

        TextStyler(null, null, findViewById<TextView>(R.id.add_sale_title))

    }


    /**
     * Called by both database listeners when new data arrives, before their merged lists are
     * rebuilt.
     */
    fun clearDayModels() {
        dayModels.clear()
    }


    /**
     * Any RESULT_OK is passed on to the caller through setResult, so the previous screen can tell
     * that something changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            setResult(Activity.RESULT_OK)
            // These codes mean that an entry, sale, checkout or receipt may have changed, so the
            // whole chain reloads, starting from the sales query.
            if (requestCode == 881 || requestCode == saleAddRequestCode || requestCode == saleRequestCode || requestCode == eventDetailRequestCode || requestCode == checkoutRequestCode || requestCode == CalendarFragment.REQUEST_CHECKOUT_EDIT || requestCode == CalendarFragment.REQUEST_RECEIPT || requestCode == 887) {
                getSaleData2(employeeKey)


            } else if (requestCode == 112) {
                // Both extras are required here, because the cast and the !! throw if EVENT_MODEL
                // or EVENT_KEY is missing. The stored eventKey is what onSaleClick checks later.
                if (data != null) {
                    data.getStringExtra("MEMO_KEY")
                    val event = data.getSerializableExtra("EVENT_MODEL") as Event
                    val eventKey = data.getStringExtra("EVENT_KEY")
                    this.eventKey = eventKey!!

                }


            } else if (requestCode == CalendarFragment.REQUEST_EVENT_DETAIL) {
                LogUtils.logger.log("CalendarFragment : After POPUP_EVENT_DETAIL")
                if (data != null) {
                    // Reads the event only when both extras are present; the values are logged and
                    // not stored.
                    if (data.hasExtra("EVENT_KEY") && data.hasExtra(
                            "EVENT_MODEL"
                        )
                    ) {
                        val eventModel: Event =
                            data.getSerializableExtra("EVENT_MODEL") as Event
                        val eventKey: String =
                            data.getSerializableExtra("EVENT_KEY") as String

                        LogUtils.logger.log("CalendarFragment : After VIEW_EVENT_DETAIL : INTENT_EVENT_KEY : $eventKey")
                    }
                }


            } else if (requestCode == calendarRequestCode) {

                // data must be non-null for this request code.
                data!!.hasExtra("MEMO_POSITION")
            }


        }


    }

    /**
     * Called when a pull is released early; it resets the corner rounding that onPullStart
     * changed.
     */
    override fun onPullCancel() {
        ViewUtils.setRoundCorners(findViewById<CoordinatorLayout>(R.id.sale_daily_total_layout), 48f, 0f)
    }


    /**
     * Reads the day, employee, selection and optional week from the intent, sets the title and
     * date, and builds the list and a header from a blank day model. It also wires the add buttons
     * and the pull-back. Data loading itself starts in onResume.
     */
    @Suppress("HardCodedStringLiteral")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the transition container is set up before the window
        // content exists.
        com.skydoves.transformationlayout.TransformationCompat.onTransformationStartContainer(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sale_daily_total)
        val window = window
        ViewUtils.setNavigationBarWhite(window)
        mGlideRequestManager = Glide.with(applicationContext)

        dialog = LayoutInflater.from(this).inflate(
            R.layout.popup_event_detail,
            null
        )


        val numberStyle = FontWeight.NUMBER

        TextStyler(null, numberStyle, findViewById<TextView>(R.id.today_sale_value))

        TextStyler(null, numberStyle, findViewById<TextView>(R.id.detail_sub_appointment_value))

        TextStyler(null, numberStyle, findViewById<TextView>(R.id.detail_sub_etc_value))


        DataService().getDatabaseReference()

        // The salon comes from the app's current session, not from the intent.
        salon = App.getSalonInfo().salon
        salonKey = App.getSalonInfo().key


        // Falls back to the signed-in employee when the intent has none, and to the session key
        // when the employee has no key.
        employee = args.mEmployee ?: App.getEmployeeInfo().employee
        employeeKey = employee.key ?: App.getEmployeeInfo().key

        dayModel = args.mDayModel

        selectedKey = args.mSelectedKey
        yearField = args.mYear
        monthField = args.mMonth
        weekField = args.mWeek
        // Only the year decides week mode; the month and week are checked again where they are
        // used.
        hasWeekSelection = yearField != null

        // The salon-wide view shows the salon's name. An empty selection shows the employee and
        // creates no duration model. Any other key shows the employee and keeps both the employee
        // and the key in the duration model.
        if (!selectedKey.isNullOrEmpty() && selectedKey == "STAT_SALON_SELECTED") {

            findViewById<TextView>(R.id.sale_title_employee_name).text = App.getSalonInfo().salon.name
            durationViewModel = CheckoutDurationViewModel()
            selectedKey?.let {
                durationViewModel!!.selected_key = it
            }
        } else if (selectedKey.isNullOrEmpty() || selectedKey == "STAT_SALON_SELECTED") {
            findViewById<TextView>(R.id.sale_title_employee_name).text = employee.name

        } else {

            findViewById<TextView>(R.id.sale_title_employee_name).text = employee.name
            durationViewModel = CheckoutDurationViewModel()
            durationViewModel!!.employee = employee
            selectedKey?.let {
                durationViewModel!!.selected_key = it
            }

        }


        if (hasWeekSelection && yearField != null && monthField != null && weekField != null) {

            // The day argument 1 is ignored in week mode. By position, begin holds the later bound
            // and end the earlier one.
            val (begin, end) = calculateWeekRange(yearField!!, monthField!!, 1)

            val beginStr = DateFormatter2().formatTimestamp(end, "yyyy.MMM.dd")
            val endStr = DateFormatter2().formatTimestamp(begin, "MMM.dd")

            // Turns the month number into its short name and parses it back into a Date, which is
            // then formatted with the full month name.
            val dateString =
                DateTime().withYear(yearField!!).withMonthOfYear(monthField!!)
                    .toString("MMM", Locale.getDefault())
            val date: Date = SimpleDateFormat("MMM").parse(dateString)


            val dateFormat = DateFormatter2().formatDateWithPattern(date, "MMMM")

            // desc_d_th_week is a format string filled with the week number. The title reads
            // month, then week, then the range text in parentheses.
            val weekStr = getString(R.string.desc_d_th_week).format(weekField)

            val weekTotalStr = "$dateFormat $weekStr"

            findViewById<TextView>(R.id.sale_title_date).text =
                "$weekTotalStr (" + DateFormatter2().getWeekRangeText(
                    yearField!!,
                    monthField!!,
                    weekField!!,
                    this
                ) + ")"
            // Stored with the earlier bound first, which is the reverse of calculateWeekRange's
            // order.
            durationViewModel?.startEndTimeStampPair = Pair(end, begin)
            durationViewModel?.yearMonthWeek = Triple(yearField!!, monthField!!, weekField!!)
            // Rewrites the day model to the selected week's first day, so later range queries, new
            // events and added sales use that week.
            dayModel?.year = yearField?.toString()!!
            dayModel?.month = monthField?.toString()!!
            dayModel?.let { model ->
                val w = DateFormatter2().getWeekRange(
                    model.year.toInt(),
                    dayModel?.month!!.toInt(),
                    weekField!!,
                    false
                ).first as DateTime
                model.day = w.dayOfMonth.toString()
            }
        } else {
            // The year is shown only when it differs from the current year. The first pattern
            // gives year/month/day and weekday, the second only month/day and weekday.
            dayModel?.let { model ->
                findViewById<TextView>(
                    R.id.sale_title_date
                ).text = if (model.year.toInt() != DateTime().year
                ) DateFormatter2().convertDateFormat(
                    "${model.year}-${model.month}-" + "${model.day}",
                    "yyyy-MM-dd",
                    "yyyy/MMM/d EEE"
                ) else DateFormatter2().convertDateFormat(
                    "${model.year}-${model.month}-" + "${model.day}",
                    "yyyy-MM-dd",
                    "MMM/d EEE"
                )


            }

        }


        TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.sale_title_employee_name))

        TextStyler(null, null, findViewById<TextView>(R.id.sale_title_date))

        ViewUtils.setTouchDelegate(findViewById<ImageView>(R.id.backBtn), 50)

        findViewById<ImageView>(R.id.backBtn)
            .setSafeOnClickListener { finish() }

        (findViewById<AppBarLayout>(R.id.app_bar_layout)).isNestedScrollingEnabled = false

        val recyclerView = findViewById<RecyclerView>(R.id.eventList)
        recyclerView.layoutManager =
            WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Caches as many item views as the day has events, or 0 when the list is missing.
        recyclerView.setItemViewCacheSize(dayModel?.eventItemInDayList?.size ?: 0)
        recyclerView.isDrawingCacheEnabled = true
        recyclerView.setHasFixedSize(false)

        if (hasWeekSelection) {
            dayRange = PlanType.ONE_WEEK
        }

        val dayRangeMutable = dayRange
        adapter = CheckoutSectionAdapter(
            this,
            this,
            dayRangeMutable,
            dayModels,
            checkoutItems,
            this,
            salon,
            mGlideRequestManager,
            null
        )

        // Stable ids let the adapter keep row views across the full notifyDataSetChanged that each
        // load makes.
        adapter?.setHasStableIds(true)
        recyclerView.adapter = adapter


        ViewUtils.setRoundCorners(findViewById<CoordinatorLayout>(R.id.sale_daily_total_layout), 0f, 0f)

        // An empty list fills the header from a blank day model before any data arrives.
        updateSummary(arrayListOf())

        setupAppBarListener()


        findViewById<TextView>(R.id.add_service_title).text =
            ("+ " + getString(R.string.title_Procedure_Revenue))


        findViewById<TextView>(R.id.add_sale_title).text =
            ("+ " + getString(R.string.title_sales_etc))

        TextStyler(null, null, findViewById<TextView>(R.id.add_service_title))
        TextStyler(null, null, findViewById<TextView>(R.id.add_sale_title))


        findViewById<LinearLayout>(R.id.add_sale_container).setSafeOnClickListener {
            openSaleAdd()
        }

        findViewById<LinearLayout>(R.id.add_service_container).setSafeOnClickListener {
            // Calltype 887 with no event opens customer selection for a new entry on the shown
            // day.
            createEvent(findViewById<LinearLayout>(R.id.add_service_container), 887, null, null)
        }

        findViewById<PullBackLayout>(R.id.pull_back_layout).setCallback(this)

    }


    /**
     * Opens the sale form for the shown day and does nothing while dayModel is null. Its RESULT_OK
     * reloads through saleAddRequestCode.
     */
    @Suppress("HardCodedStringLiteral")
    fun openSaleAdd() {

        dayModel?.let { model ->

            val it = Intent(this, SaleAddActivity::class.java)

            it.putExtra("EMPLOYEE_MODEL", employee)
            it.putExtra("DAY_MODEL", model)

            startActivityForResult(it, saleAddRequestCode)
        }

    }


    /**
     * Every resume reloads, because onPause detached all listeners. The reload runs 300 ms after
     * the resume on the main looper, and detaching again first drops anything attached in the
     * meantime.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.logger.log("CheckoutDayActivity : onResume")

        App.logScreenView(
            ScreenName.income_daily_detail,
            this, salonKey
        )


        Handler().postDelayed({
            detachListeners3()
            getSaleData2(employeeKey)
        }, 300L)


    }


    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Stops all database callbacks; onResume starts a fresh load.
     */
    override fun onPause() {
        super.onPause()
        detachListeners3()
    }

    override fun onDestroy() {
        super.onDestroy()
        detachListeners3()
    }


    /**
     * Runs a 100 ms animation built by ShowViewAnimator, with MakeViewVisible as its start action.
     */
    fun showLoader(view: View) {
        val animation = com.github.florent37.kotlin.pleaseanimate.please(
            100L,
            AccelerateDecelerateInterpolator(),
            { ShowViewAnimator(view).applyShowAnimation(this) }
        )
        animation.start()
        animation.withStartAction { MakeViewVisible(view).makeVisible(it) }
    }

    /**
     * Fades the view to alpha 0 over 300 ms, then sets it to GONE in the end action so it no
     * longer covers the list.
     */
    fun hideLoader(view: View) {

        val animation = com.github.florent37.kotlin.pleaseanimate.please(
            300L,
            AccelerateDecelerateInterpolator(),
            FadeOutAnimation(view)
        )
        animation.start()
        animation.withEndAction(HideViewAction(view))

        LogUtils.logger.log("hideLoader() ")
    }


    /**
     * When the row supplies an employee, the popup opens at once. Without one, the activity's
     * event and eventKey fields decide the path. No customer and no real event key open selection
     * for a new entry (887). A removed or missing customer with a known eventKey attaches a
     * customer (881). Any other case opens the popup.
     */
    override fun onSaleClick(
        v: View, position: Int,
        customerImage: ImageView, customer: Customer?, employee: Employee?,
        sale: Sale, checkout: Checkout?, isUploading: Boolean
    ) {
        val customerKey = customer?.key

        LogUtils.logger.log("CheckoutSectionFragment : onSaleItemClickedListener : $position -> ${customer?.name} : ${ViewUtils.formatSaleDate(sale.sale_at)} :: ${sale.annotation}")

        if (employee != null) {

            EventPopup(
                this,
                dialog,
                mGlideRequestManager
            ).showSaleDetail(
                null, null, sale, salon, employee,
                ViewUtils.getViewRect(v),
                ViewUtils.getViewRect(v).exactCenterX(),
                ViewUtils.getViewRect(v).exactCenterY(), null, null, v,
                DeselectOnFinishListener(v),
                false
            )

            // The row stays selected while the popup is open, and DeselectOnFinishListener clears
            // the selection on dismiss.
            v.isSelected = true
        } else {

            // This reads the activity's event field, not a parameter, and eventKey is only set
            // from a 112 result.
            if ((customerKey == "tempCustomerKey" || customerKey.isNullOrEmpty()) && (event.key.isNullOrEmpty() || event.key == "tempEventKey")) {
                event.key = eventKey
                CheckoutHelper().openSelectCustomer(
                    v, 887, event, eventKey, this.employee, this
                )

            } else if ((customerKey == "removedCustomer" && eventKey.isNotEmpty()) || (customerKey.isNullOrEmpty() && eventKey.isNotEmpty())) {
                CheckoutHelper().openSelectCustomer(
                    v, 881, event, eventKey, this.employee, this
                )

            } else {
                EventPopup(
                    this,
                    dialog, mGlideRequestManager
                ).showSaleDetail(
                    null,
                    customer,
                    sale,
                    salon,
                    this.employee,
                    ViewUtils.getViewRect(v),
                    ViewUtils.getViewRect(v).exactCenterX(),
                    ViewUtils.getViewRect(v).exactCenterY(),
                    null, null, v,
                    DeselectAfterHideListener(v),
                    false
                )

                v.isSelected = true
            }
        }


    }

    /**
     * Decides between editing the event and showing its popup. With an empty customerKey and an
     * eventKey of abc, the outer test passes through the key and the inner test through the empty
     * customer, so 881 attaches a customer. With tempCustomerKey and an empty eventKey, both outer
     * halves fail and 887 starts a new entry.
     */
    override fun onEventClick(
        v: View, position: Int, customerKey: String,
        customerImage: ImageView, customer: Customer, event: Event, eventKey: String, isUploading: Boolean
    ) {
        LogUtils.logger.log("CheckoutSectionFragment: onEventItemClickedListener : customerKey : " + customerKey + " eventKey: " + eventKey)


        if ((customerKey != "tempCustomerKey" && customerKey.isNotEmpty()) || (eventKey.isNotEmpty() && eventKey != "tempEventKey")) {

            if ((customerKey == "removedCustomer" && eventKey.isNotEmpty()) || (customerKey.isEmpty() && eventKey.isNotEmpty())) {

                createEvent(v, 881, event, eventKey)

            } else {

                LogUtils.logger.log("CheckoutSectionFragment: onEventItemClickedListener : customerKey : " + customerKey + " eventKey: " + eventKey + " ::: Popup")

                EventPopup(
                    this,
                    dialog, mGlideRequestManager
                ).onEventClick(
                    event,
                    null,
                    customer,
                    salon,
                    employee,
                    isUploading,
                    ViewUtils.getViewRect(v),
                    ViewUtils.getViewRect(v).exactCenterX(),
                    ViewUtils.getViewRect(v).exactCenterY(),
                    null,
                    null,
                    v,
                    NoOpStateListener(),
                    false
                )
            }

        } else {

            // Copies the row's key into the event object before a new entry is started with 887.
            event.key = eventKey

            createEvent(v, 887, event, eventKey)

        }


    }

    /**
     * Progress is the pulled distance over the app bar height, scaled by 1,000,000 for the circle
     * and by 10,000 for the animator. A 50 px pull on a 500 px bar gives 0.1, so the circle
     * receives 100000 and the animator 1000.
     */
    override fun onPull(currentOffset: Float) {
        val progress = currentOffset / (findViewById<AppBarLayout>(R.id.app_bar_layout)).height
        val progressInt = progress * 1000000
        appBarAnimator?.setPercent(progressInt / 100)
        (findViewById<CircleProgressBar?>(R.id.progress_circle))?.setProgress(progressInt.toInt())
    }

    override fun onDayClick(v: View, position: Int, dayModel: CheckoutDayModel) {

    }


    /**
     * Finishes with the reverse shared-element transition, if there is one.
     */
    override fun onPullComplete() {
        supportFinishAfterTransition()
    }

    override fun onRefresh() {}

    /**
     * Clips the children to the outline so the rounded corners set next also cut the content, then
     * builds the animator that onPull drives. Tablets also shrink the whole layout to 0.9. On both
     * layouts the back button rotates away and the close icon comes to full size.
     */
    override fun onPullStart() {
        val layout = findViewById<CoordinatorLayout>(R.id.sale_daily_total_layout)
        layout.clipToOutline = true

        ViewUtils.setRoundCorners(findViewById<CoordinatorLayout>(R.id.sale_daily_total_layout), 0f, 48f)
        appBarAnimator = com.github.florent37.kotlin.pleaseanimate.please(
            block =

            if (SalonMainActivity.isTablet(this@CheckoutDayActivity)) {
                { val anim = this
                    anim.animate(findViewById<ImageView>(R.id.backBtn))
                        .toBe(RotateAnimSetter)

                    anim.animate(findViewById<ImageView>(R.id.progressCircleClose))
                        .toBe(RestoreScaleSetter)

                    anim.animate(findViewById<CoordinatorLayout>(R.id.sale_daily_total_layout))
                        .toBe(ShrinkScaleSetter)
                }
            } else {
                { val anim = this
                    anim.animate(findViewById<ImageView>(R.id.backBtn))
                        .toBe(RotateStartSetter)

                    anim.animate(findViewById<ImageView>(R.id.progressCircleClose))
                        .toBe(ScaleResetSetter)
                }
            },

            
        )

    }

    /**
     * The checks run in order. An event with a removed or missing customer goes to customer
     * selection first, an existing checkout opens the receipt, and an event without a checkout key
     * opens checkout editing. A sale with no checkout and no event matches the last test but does
     * nothing.
     */
    override fun onCheckoutClick(
        v: View,
        position: Int,
        checkout: Checkout?, event: Event?, sale: Sale?
    ) {

        // A null event fails both halves, because its key also reads as empty.
        if ((event?.customer_key == "removedCustomer" && !event?.key.isNullOrEmpty()) || (event?.customer_key.isNullOrEmpty() && !event?.key.isNullOrEmpty())) {
            LogUtils.logger.log("CheckoutSectionFragment : onCheckoutClickedListener -> CASE A : enter a client first")
            val msg = getString(R.string.msg_Enter_customer_first)
            ViewUtils.showToast(msg, this)
            CustomerSelectActivityArgs(
                881,
                employee, null, event, null, null
            ).startForResult(
                this, 881
            )
        } else if (checkout != null) {
            LogUtils.logger.log("CheckoutSectionFragment : onCheckoutClickedListener -> CASE C : Receipt")

            (ReceiptArgs(
                event,
                sale,
                checkout,
                employee,
                App.urlString
            ).startForResult(
                this, CalendarFragment.REQUEST_RECEIPT
            ))

        } else if (event?.checkout_key == "" || event?.checkout_key == null) {
            LogUtils.logger.log("CheckoutSectionFragment : onCheckoutClickedListener -> CASE B : checkoutEdit")

            if (event != null) {
                (
                        CheckoutEditArgs(
                            event, employee
                        )
                        ).startForResult(this, CalendarFragment.REQUEST_CHECKOUT_EDIT)
            }
        }


    }


    /**
     * 読み込みが終わったときに呼ばれる.
     */
    private fun updateRecyclerView() {
        val loaderLayout = findViewById<ConstraintLayout>(R.id.loaderLayout)
        if (loaderLayout != null) {
            hideLoader(loaderLayout)
        }
    }

    /**
     * 社員のイベント一覧を受け取り、チェックアウトがあるイベントはチェックアウトも読み込む.
     */
    class EventsDataListener(val activity: CheckoutDayActivity, val startTime: Long) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
        }

        /**
         * Runs for each event snapshot of the range. Zero events finish the load at once;
         * otherwise EventListLoader merges the events in the background.
         */
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Both lists are emptied before counting, so the size check compares only the entries
            // of this snapshot.
            activity.clearDayModels()
            getGroupedItems(activity).clear()

            // Counts all children, so events with and without checkouts count alike.
            activity.checkoutCount = dataSnapshot.childrenCount.toInt()
            LogUtils.logger.log("CheckoutDayActivity : getEmployeeEventData : onDataChange : Num of Events : " + activity.checkoutCount)

            if (activity.checkoutCount == 0) {
                LogUtils.logger.log("CheckoutDayActivity : getEmployeeEventData() : Empty Employee Event ")
                invokeUpdateRecyclerViewWrapper(activity)
            } else {
                // The count must be set before the loader starts, because every completion check
                // compares mergedEventItems.size against it.
                Tasks.executeInBackground(activity, EventListLoader(this, dataSnapshot), EventLoadCallback())
            }
            LogUtils.logger.log("CheckoutDayActivity : getEmployeeEventData : mEvents:" + activity.checkoutCount)
        }

        /**
         * 説明 : バックグランドでイベントごとのエントリを作成する.
         * チェックアウトがあるイベントは CheckoutFetchListener が非同期でチェックアウトを読み込む.
         */
        class EventListLoader(val listener: EventsDataListener, val dataSnapshot: DataSnapshot) : BackgroundWork<ArrayList<CheckoutDayModel>> {

            /**
             * Runs off the main thread. Each event adds one entry, either at once when it has no
             * checkout or from its CheckoutFetchListener when the checkout arrives. Completion
             * hands off to updateRecyclerViewWrapper on the main thread through the companion.
             */
            @Throws(Exception::class)
            override fun doInBackground(): ArrayList<CheckoutDayModel> {

                // ログ用の処理済み件数
                val index = Ref.IntRef()
                index.element = 0

                for (snapshot in dataSnapshot.children) {
                    // Fresh holders on each pass keep the event and key of every fetch listener
                    // separate.
                    val model = Ref.ObjectRef<Event>()
                    model.element = Event()
                    val key = Ref.ObjectRef<String>()
                    key.element = ""
                    try {
                        model.element = FireModelConverter.convert(snapshot, Event::class.java)!!
                        key.element = snapshot.key!!
                    } catch (e: Exception) {
                        // A child that fails to convert still counts as an event. A blank event
                        // dated now keeps the entry total able to reach checkoutCount.
                        model.element = Event()
                        model.element.begin_at = (System.currentTimeMillis() / 1000).toDouble()
                        key.element = snapshot.key!!
                        LogUtils.logger.log("CheckoutDayActivity : getEmployeeEventData() in Background : Error : " + key.element + " ->" + e.localizedMessage)
                    }

                    val spaKey = model.element.salon_key
                    // An empty or null key (events are saved without one) means the event has no checkout.
                    val cKey = model.element.checkout_key ?: ""

                    if (cKey.isEmpty()) {
                        // チェックアウトがありません.すぐにエントリを追加します.
                        val entry = CheckoutMergedEventItem()
                        entry.event = Pair(key.element, model.element)
                        val items = getGroupedItems(listener.activity)
                        // The size is checked inside the same lock as the add, so only the add
                        // that reaches checkoutCount starts the update.
                        val reached = synchronized(items) {
                            items.add(entry)
                            items.size == listener.activity.checkoutCount
                        }
                        if (reached) {
                            LogUtils.logger.log("MonthCheckoutActivity() : getEmployeeEventData() : get Checkout : DONE #" + index.element + " / " + listener.activity.checkoutCount + " -> " + getGroupedItems(listener.activity).size)
                            val ms = System.currentTimeMillis() - listener.startTime
                            val t = ms.toDouble() / 1000
                            LogUtils.logger.log("PerformanceCheck : MonthCheckoutActivity() END : Performance Duration: $t sec")
                            invokeUpdateRecyclerViewWrapper(listener.activity)
                        }
                        index.element = index.element + 1
                    } else {
                        // チェックアウトがあります.非同期でそれをフェッチ.
                        listener.activity.dialogEventRef = DataService().salonVisitCheckoutRef(spaKey, cKey)
                        listener.activity.dialogEventRef?.keepSynced(true)
                        listener.activity.dialogEventRef?.let { ref ->
                            val fetchListener = CheckoutFetchListener(key, model, this, index)
                            // Attaches and records under the lock that detachListeners3 takes
                            // before it reads the list.
                            synchronized(listener.activity.dialogEventRegistrations) {
                                ref.addValueEventListener(fetchListener)
                                listener.activity.dialogEventRegistrations.add(Pair(ref, fetchListener))
                            }
                        }
                    }

                }
                // Returns dayModels, which this loop never fills, so the callback receives an
                // empty list. The merged results live in mergedEventItems.
                return getDayModels(listener.activity)
            }

            class CheckoutFetchListener(val keyRef: Ref.ObjectRef<String>, val eventRef: Ref.ObjectRef<Event>, val loader: EventListLoader, val index: Ref.IntRef) : ValueEventListener {
                /**
                 * Hides the loader and logs the error.
                 */
                override fun onCancelled(databaseError: DatabaseError) {
                    val activity = loader.listener.activity
                    val loaderLayout = activity.findViewById<ConstraintLayout>(R.id.loaderLayout)
                    if (loaderLayout != null) {
                        activity.hideLoader(loaderLayout)
                    }
                    LogUtils.logger.log("MonthCheckoutActivity() : getEmployeeEventData() : mEventCheckoutDBRef DATA ERROR ಠ_ಠ : " + databaseError.message)
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    var checkout = Checkout()
                    var checkoutKey: String = ""

                    // A checkout that fails to convert still yields an entry with a blank checkout
                    // and an empty key, so the entry still counts toward checkoutCount.
                    try {
                        checkout = FireModelConverter.convert(dataSnapshot, Checkout::class.java)!!
                        checkoutKey = dataSnapshot.key!!
                    } catch (e: Exception) {
                        checkoutKey = ""
                    }

                    val entry = CheckoutMergedEventItem()

                    entry.event = Pair(keyRef.element, eventRef.element)
                    entry.checkout = Pair(checkoutKey, checkout)

                    val items = getGroupedItems(loader.listener.activity)
                    val reached = synchronized(items) {
                        items.add(entry)
                        items.size == loader.listener.activity.checkoutCount
                    }

                    // Completion is detected by size, not by order. With 5 events, 2 without
                    // checkouts added at once and 3 fetched later, whichever add brings the list
                    // to 5 hides the loader. updateRecyclerViewWrapper then detaches every fetch
                    // listener, so a later checkout change appends nothing.
                    if (reached) {

                        LogUtils.logger.log("CheckoutSectionFragment() : getEmployeeEventData() : get Checkout : DONE #" + index.element + " / " + (loader.listener.activity.checkoutCount) + " -> " + getGroupedItems(loader.listener.activity).size)
                        invokeUpdateRecyclerViewWrapper(loader.listener.activity)
                    }
                    index.element = index.element + 1
                }
            }
        }

        /**
         * Results arrive through mergedEventItems, so success only logs; the returned list is the
         * dayModels field.
         */
        class EventLoadCallback : Completion<ArrayList<CheckoutDayModel>> {
            override fun onError(context: Context, exception: Exception) {
                LogUtils.logger.log(exception.localizedMessage)
            }

            override fun onSuccess(context: Context, result: ArrayList<CheckoutDayModel>) {
                LogUtils.logger.log("getEmployeeEventData() : get Checkout : All DONE : ")
            }
        }
    }

    /**
     * Sale コレクションのデータリスナー.
     * チェックアウト済みのセールごとにチェックアウトを非同期にフェッチします。
     */
    class SaleDataListener(val activity: CheckoutDayActivity) : ValueEventListener {

        /**
         * A cancelled sale query moves on to events, so the range still shows them.
         */
        override fun onCancelled(error: DatabaseError) {

            LogUtils.logger.log("getSaleData : onCancelled  : dataSnapshot.size = " + getMergedSaleItems(activity).size)
            invokeGetEmployeeEventData(activity, activity.employeeKey, null)
        }

        /**
         * Keeps only the sales that have a checkout_key, fetches the checkout of each, and moves
         * on to events once all are merged. Sales without a checkout_key never enter
         * mergedSaleItems.
         */
        override fun onDataChange(dataSnapshot: DataSnapshot) {

            activity.clearDayModels()
            getMergedSaleItems(activity).clear()

            // When there are no sales, or none with a checkout_key, events are loaded right away.
            if (dataSnapshot.childrenCount.toInt() != 0) {
                val sales = ArrayList<Sale>()
                for (snapshot in dataSnapshot.children) {
                    // A sale that fails to convert stays a default Sale and goes through the same
                    // checkout_key filter.
                    var sale = Sale()
                    try {
                        sale = FireModelConverter.convert(snapshot, Sale::class.java)!!
                    } catch (e: Exception) {
                        LogUtils.logger.log("getSaleData : exception : ${e.localizedMessage}")
                    }

                    // Check checkout_key of usage items
                    if (!sale.checkout_key.isNullOrEmpty()) {
                        sales.add(sale)
                    }
                }

                activity.apply {
                    // Set before any checkout listener attaches, so the first callback already
                    // compares against the full count. For example, 4 sales of which 3 have
                    // checkout keys give 3.
                    expectedSaleCount = sales.size

                    sales.forEach {// Iterate over sales.
                        val sKey = it.salon_key
                        val cKey = it.checkout_key
                        // Create the checkout query.
                        saleCheckoutRef = DataService().salonVisitCheckoutRef(sKey, cKey)
                        saleCheckoutRef?.keepSynced(true)
                        saleCheckoutRef?.let { ref ->
                            val checkoutListener = SaleCheckoutListener(it, this@SaleDataListener)
                            ref.addValueEventListener(checkoutListener)
                            // Recorded so detachListeners3 can remove each one. This list is
                            // touched only here and in that method, without a lock.
                            saleCheckoutRegistrations.add(Pair(ref, checkoutListener))
                        }
                    }

                    if (sales.isEmpty()) {
                        invokeGetEmployeeEventData(this, employeeKey, null)
                    }
                }
            } else {
                LogUtils.logger.log("getSaleData : dataSnapshot.size = " + getMergedSaleItems(activity).size)
                invokeGetEmployeeEventData(activity, activity.employeeKey, null)
            }
        }

        /**
         * セールごとの非同期チェックアウトのデータ リスナー.
         */
        class SaleCheckoutListener(val sale: Sale, val listener: SaleDataListener) : ValueEventListener {

            override fun onCancelled(databaseError: DatabaseError) {
                LogUtils.logger.log("GetSaleData() : onCancelled : " + databaseError.message)
                invokeCheckIfLoadSaleDone(listener.activity)
            }

            /**
             * Pairs the sale with this screen's employee and its checkout, and the sale must carry
             * its key. A checkout that fails to convert leaves checkoutEntry null, but the entry
             * is still added, so the count can reach expectedSaleCount.
             */
            override fun onDataChange(checkoutDataSnapshot: DataSnapshot) {

                val saleEntry = Pair(sale.key!!, sale)

                // Uses the screen's employee even in the salon-wide view.
                val employeeEntry = Pair(listener.activity.employeeKey, listener.activity.getEmployee2())
                var checkoutEntry: Pair<String, Checkout>? = null
                try {
                    val checkout = FireModelConverter.convert(checkoutDataSnapshot, Checkout::class.java)!!
                    checkoutEntry = Pair(checkout.key!!, checkout)
                } catch (e: Exception) {
                    LogUtils.logger.log("GetSaleData() : e ${e.localizedMessage}")
                }

                val entry = CheckoutMergedSaleItem(saleEntry, employeeEntry, checkoutEntry)
                getMergedSaleItems(listener.activity).add(entry)
                LogUtils.logger.log("GetSaleData() in BackgroundTask : " + listener.activity.expectedSaleCount + " / " + getMergedSaleItems(listener.activity).size
                        + " -> " + DateFormatter2().formatTimestamp(entry.sale.second.sale_at, "yyyy/MM/dd h:mm") + " "
                        + "-> \t " + entry.sale.second.annotation.toString() + "\t\t\t : " + entry.checkout?.second?.price)

                invokeCheckIfLoadSaleDone(listener.activity)
            }
        }
    }


    /**
     * ビューの α を 0 にします.
     */
    object ZeroAlphaInitializer : Function1<Expectations, Unit> {

        override fun invoke(it: Expectations) {
            it.alpha(0.0f)
        }
    }

    /**
     * ビューをフェードアウトします.
     */
    class FadeOutAnimation(val view: View) : Function1<PleaseAnim, Unit> {
        override fun invoke(it: PleaseAnim) {
            fadeOut(it)
        }

        private fun fadeOut(anim: PleaseAnim) {

            anim.animate(view).toBe(ZeroAlphaInitializer)

        }
    }

    /**
     * ビューを非表示にします.
     */
    class HideViewAction(val view: View) : Function1<PleaseAnim, Unit> {
        override fun invoke(it: PleaseAnim) {
            view.visibility = View.GONE
        }
    }

    /**
     * Popup callback that ignores both events; onEventClick uses it because it does not mark its
     * row selected.
     */
    class NoOpStateListener : EventPopup.PopupCallback {

        override fun onDismiss2() {}

        override fun onStateChanged(state: Boolean) {

        }
    }

    /**
     * ビューを 90 度回転させ、大きさを 0 にします.
     */
    object RotateAnimSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.rotated(90.0f)
            receiver.scale(0.0f, 0.0f)
        }
    }

    /**
     * Returns the view to full size and alpha 1; on tablets it is applied to the close icon.
     */
    object RestoreScaleSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.scale(1.0f, 1.0f)
            receiver.alpha(1.0f)
        }
    }

    /**
     * ビューを 0.9 倍に縮めます.
     */
    object ShrinkScaleSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.scale(0.9f, 0.9f)
        }
    }

    /**
     * ビューを 90 度回転させ、大きさを 0 にします.
     */
    object RotateStartSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.rotated(90.0f)
            receiver.scale(0.0f, 0.0f)
        }
    }

    /**
     * ビューの大きさと α を元に戻します.
     */
    object ScaleResetSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.scale(1.0f, 1.0f)
            receiver.alpha(1.0f)
        }
    }

    /**
     * ポップアップが閉じられたときにビューの選択を解除します.
     */
    class DeselectOnFinishListener(val view: View) : EventPopup.PopupCallback {

        override fun onDismiss2() {
            view.isSelected = false
        }

        override fun onStateChanged(state: Boolean) {
        }
    }

    /**
     * ポップアップが閉じられたときにビューの選択を解除します.
     */
    class DeselectAfterHideListener(val view: View) : EventPopup.PopupCallback {

        override fun onDismiss2() {
            view.isSelected = false
        }

        override fun onStateChanged(state: Boolean) {}
    }

    /**
     * 説明 : ビューalphaを0に設定します.
     */
    object AlphaZeroInitializer : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.alpha(0.0f)
        }
    }

    /**
     * 説明 : ビューの α を0に設定します.
     */
    object AlphaZeroSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.alpha(0.0f)
        }
    }

    /**
     * Lets the nested listeners read the employee.
     */
    fun getEmployee2(): Employee {
        return employee
    }

    companion object {

        /**
         * Callers may be on EventListLoader's background thread, so the update is posted to the UI
         * thread.
         */
        private fun invokeUpdateRecyclerViewWrapper(activity: CheckoutDayActivity) {
            activity.runOnUiThread { activity.updateRecyclerViewWrapper() }
        }

        /**
         * MergedSaleItems
         */
        private fun getMergedSaleItems(activity: CheckoutDayActivity): ArrayList<CheckoutMergedSaleItem> {
            return activity.mergedSaleItems
        }

        /**
         * Accessors that let the nested listener classes reach the activity's private lists. They
         * return the live lists, not copies.
         */
        private fun getDayModels(`object`: CheckoutDayActivity): ArrayList<CheckoutDayModel> {
            return `object`.dayModels
        }

        private fun getGroupedItems(`object`: CheckoutDayActivity): ArrayList<CheckoutMergedEventItem> {
            return `object`.mergedEventItems

        }

        /**
         * すべてのセールのチェックアウトが揃ったら、イベントの読み込みに進みます.
         */
        private fun invokeCheckIfLoadSaleDone(activity: CheckoutDayActivity) {
            // Runs after every sale checkout arrives or fails. Events load once the count equals
            // expectedSaleCount, e.g. 3 sales with checkout keys need 3 callbacks. The listeners
            // stay attached until updateRecyclerViewWrapper detaches them all.
            if (getMergedSaleItems(activity).size == activity.expectedSaleCount) {
                invokeGetEmployeeEventData(activity, activity.employeeKey, null)
            }
        }

        /**
         * 社員のイベントを読み込み、EventsDataListener に渡します.
         */
        private fun invokeGetEmployeeEventData(activity: CheckoutDayActivity, employeeKey: String?, o: Nothing?) {

            val startTime = System.currentTimeMillis()

            // An empty or null key starts no event query.
            if (!employeeKey.isNullOrEmpty()) {
                // The screen's own query, bounded to the shown day or week.
                activity.getEmployeeEventData(employeeKey, null)
            }
        }
    }
}
