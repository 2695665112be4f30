/*
 * Shows a monthly sales dashboard for either the whole salon or one employee, reading aggregates
 * from Firebase Realtime Database and drawing them in MPAndroidChart charts and ranking lists. A
 * load starts in loadWeeklyCheckoutSum, whose callback draws the weekly stacked bar chart and then
 * calls loadPaymentMethodRank, whose callback draws the payment bar and calls loadServiceRank.
 * Every loader first calls detachListeners, so starting one step removes the listeners attached by
 * earlier steps. updateSalesChart must run before the payment and pie charts because it fills
 * totalSales and totalEventSales, which they divide by. Tapping a weekly bar opens an animated
 * marker popup, and picker results, month picks and lifecycle callbacks restart the chain.
 */
package com.lorbefen.android.ui.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseFragment
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutRank
import com.lorbefen.android.model.CheckoutSum
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.CheckoutEditActivity
import com.lorbefen.android.ui.activity.CustomerEventsActivity
import com.lorbefen.android.ui.activity.SalonGoalActivity
import com.lorbefen.android.ui.adapter.CheckoutRankAdapter
import com.lorbefen.android.ui.adapter.CustomerRankAdapter
import com.lorbefen.android.utils.Callback
import com.lorbefen.android.utils.CheckoutDayActivityArgs
import com.lorbefen.android.utils.CustomerEventsArgs
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.DesignerSelectActivityArgs
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.HighlightBarChartRenderer
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MainTab
import com.lorbefen.android.utils.MonthlyChartActivityArgs
import com.lorbefen.android.utils.RoundedBarRenderer
import com.lorbefen.android.utils.SelectServiceArgs
import com.lorbefen.android.utils.ServiceParam
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.dpToPx
import com.lorbefen.android.utils.formatCurrency
import com.lorbefen.android.utils.formatTimestamp
import com.lorbefen.android.utils.getCompatColor
import com.lorbefen.android.utils.getDeviceLanguageCode2
import com.lorbefen.android.utils.getNightModeType
import com.lorbefen.android.utils.getStatusBarHeight
import com.lorbefen.android.utils.hideKeyboard
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.setViewVisibilityAnimated
import com.lorbefen.android.utils.showDatePickerPopup
import com.lorbefen.android.widget.SwipeDismissDialog
import com.lorbefen.android.widget.popup.PopupAnimator
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.robinhood.ticker.TickerView

import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlin.math.min
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Fragment that owns the dashboard views and receives customer-rank row clicks. Its state is the
 * selected scope (selectedKey, employee, year, month), one Firebase query and listener pair per
 * data source, and rank lists handed by reference to the adapters, so those lists are cleared and
 * refilled in place rather than replaced.
 */
class StatsFragment : BaseFragment(), CustomerRankAdapter.OnItemClickListener {
    override val layoutResId get() = R.layout.fragment_stats

    /**
     * Assigned in onCreateView and again in onViewCreated; every chart, list and progress-bar
     * lookup goes through it, so any method touching it must run after onCreateView or the
     * lateinit access throws.
     */
    lateinit var rootView: View
    /**
     * Created in onViewCreated from requireContext(); used for the header photo and passed to the
     * customer rank adapter.
     */
    lateinit var glideRequestManager: RequestManager

    /**
     * Private field that shadows Fragment.getActivity(); it stays null until onViewCreated, and
     * several paths use activity!! and therefore throw if called earlier.
     */
    private var activity: AppCompatActivity? = null
    /**
     * Employee whose figures are shown; starts as the logged-in employee and is set to null by
     * onActivityResult when the whole salon is picked, in which case launchers fall back to
     * Employee().
     */
    internal var employee: Employee? = null
    /**
     * Sum of event and sale checkout prices over all weeks, rebuilt by updateSalesChart; used for
     * the attainment percentage and as the denominator of each payment-method share.
     */
    private var totalSales: Double = 0.0
    /**
     * Sum of event checkout prices only, also rebuilt by updateSalesChart; the service pie divides
     * each service price by it.
     */
    private var totalEventSales: Double = 0.0
    /**
     * Written by ChartSelectionListener on each bar tap and read by showChartMarker right after,
     * so the write must come before the call.
     */
    var markerX = 0f
    var markerY = 0f
    /**
     * Inflated once in onViewCreated with no parent and reused for every bar tap; showChartMarker
     * and ChartSelectionListener dereference it with !! and therefore need onViewCreated to have
     * run.
     */
    var markerView: View? = null
        private set

    /**
     * A plain reference rather than an ordered Query, because the weekly sums are read whole and
     * keyed by child key.
     */
    private var weeklySalesQuery: DatabaseReference? = null
    private var weeklySalesListener: ValueEventListener? = null

    /**
     * Each query is stored next to its listener so detachListeners can remove exactly the listener
     * it attached.
     */
    private var serviceRankQuery: Query? = null
    private var serviceRankListener: ValueEventListener? = null

    private var paidRankQuery: Query? = null
    private var paidRankListener: ValueEventListener? = null

    private var customerRankQuery: Query? = null
    private var customerRankListener: ValueEventListener? = null

    /**
     * The three adapters are created in onViewCreated; the Firebase callbacks call them through ?.
     * so notifications before that are skipped.
     */
    var paymentMethodAdapter: CheckoutRankAdapter? = null
        private set
    var serviceAdapter: CheckoutRankAdapter? = null
        private set
    var customerAdapter: CustomerRankAdapter? = null
        private set

    /**
     * Replaced in onViewCreated by the current salon; its key builds the salon-scope queries, and
     * a null key leaves the query null so nothing is attached.
     */
    private var salon: Salon = Salon()
    /**
     * Either the literal "STAT_SALON_SELECTED" for salon-wide figures or an employee key; every
     * loader and the header branch on this exact string.
     */
    internal var selectedKey: String = ""

    /**
     * Year as four digits and month as a zero-padded two-digit string, concatenated into the
     * yearMonth path segment; both are parsed with toInt in several places, so they must hold
     * numbers before any of those runs, which onViewCreated ensures.
     */
    internal var year: String = ""
    internal var month: String = ""
    /**
     * Maximum number of customers kept after sorting, also shown in the "Top %d" header text.
     */
    internal var topCount: Int = 10

    /**
     * Weekly sums keyed by child key such as "w1"; the starting "" entry never reaches a chart
     * because loadWeeklyCheckoutSum clears the map before filling it.
     */
    val checkoutSumMap: HashMap<String, CheckoutSum> = hashMapOf("" to CheckoutSum())

    /**
     * The same list instances are given to the adapters in onViewCreated, so loaders mutate them
     * and then call notifyDataSetChanged instead of assigning new lists.
     */
    val serviceRanks: ArrayList<CheckoutRank> = arrayListOf()
    val paymentRanks: ArrayList<CheckoutRank> = arrayListOf()
    val customerRanks: ArrayList<CheckoutRank> = arrayListOf()
    /**
     * updateServicePieChart reads serviceLabels[i] as the label for serviceRanks[i], so it must
     * hold at least as many entries as serviceRanks when the pie is drawn; loadServiceRank clears
     * it together with serviceRanks.
     */
    val serviceLabels = arrayListOf<Pair<Int, String>>()

    /**
     * Ten palette colours for pie slices and payment segments, filled in onViewCreated;
     * MPAndroidChart reuses colours by index modulo the array size, so an eleventh slice repeats
     * the first colour.
     */
    private var chartColors: IntArray = IntArray(0)
    /**
     * Three colours, one per stack segment of the weekly bar (actual, pending, remaining target),
     * in that order.
     */
    private var barColors: IntArray = IntArray(0)

    /**
     * Set to true the first time the fragment becomes visible; it is only read in log output.
     */
    private var isFragmentLoaded = false

    /**
     * Copies the tapped customer's photo from the view's drawing cache into PNG bytes and opens
     * the customer events screen with a shared-element transition; nothing starts when the options
     * bundle comes back null.
     */
    override fun onItemClick(item: Customer, customerKey: String, customerImage: ImageView, position: Int, v: View) {
        LogUtils.log("Clicked ${item.name} : $position -> $customerKey")
        activity?.let { hideKeyboard(it) }

        // The drawing cache can be null, in which case compress is skipped and imageBytes is an
        // empty array.
        customerImage.buildDrawingCache()
        val bitmap = customerImage.drawingCache
        val stream = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val imageBytes = stream.toByteArray()

        // The transition name is suffixed with the row position so each row's image has a distinct
        // name; the same string is passed in the launch arguments so the receiving screen can
        // match it.
        val p = androidx.core.util.Pair.create<View, String>(
            customerImage,
            ViewCompat.getTransitionName(customerImage) + position
        )
        val activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
            getActivity() as AppCompatActivity, p,
        )
        val optionsBundle = activityOptionsCompat.toBundle()

        if (optionsBundle != null) {
            CustomerEventsArgs(item, imageBytes, ViewCompat.getTransitionName(customerImage) + position)
                .start(activity!!, CustomerEventsActivity.requestCode, optionsBundle)
        }
    }

    /**
     * Removes each of the four listeners from its query when both are recorded. The fields keep
     * their old values afterwards. Because every loader calls this before attaching its own
     * listener, starting a step also removes the listener whose callback started it, so each
     * earlier step stops receiving updates.
     */
    private fun detachListeners() {
        weeklySalesListener?.let { listener ->
            weeklySalesQuery?.let { query ->
                query.removeEventListener(listener)
                LogUtils.log("StatsFragment : detachListeners() mCheckoutSumListener Detached")
            }
        }
        serviceRankListener?.let { listener ->
            serviceRankQuery?.let { query ->
                query.removeEventListener(listener)
                LogUtils.log("StatsFragment : detachListeners() mRankServiceTypeListener Detached")
            }
        }
        paidRankListener?.let { listener ->
            paidRankQuery?.let { query ->
                query.removeEventListener(listener)
                LogUtils.log("StatsFragment : detachListeners() mRankPaidTypeListener Detached")
            }
        }
        customerRankListener?.let { listener ->
            customerRankQuery?.let { query ->
                query.removeEventListener(listener)
                LogUtils.log("StatsFragment : detachListeners() mRankCustomerListener Detached")
            }
        }
        LogUtils.log("StatsFragment : detachListeners() ALL Detached")
    }

    /**
     * Second step of the load chain: builds the paid_type rank query for the salon or employee,
     * ordered by count, fills paymentRanks, draws the payment bar, and starts loadServiceRank from
     * every outcome (data, no data or cancellation), so the chain keeps going.
     */
    private fun loadPaymentMethodRank(selectedKey: String, rankType: ServiceParam) {
        val startTime = System.currentTimeMillis()
        LogUtils.log("PerformanceCheck : getPaymentMethodRank :: $year+$month :::selectedKey:$selectedKey :: START : startTime : $startTime ")

        // This also removes the weekly-sums listener whose callback called this method, so later
        // weekly changes do not restart the chain.
        detachListeners()

        val loadBar: ProgressBar = rootView.findViewById(R.id.progressBarPayment)
        setViewVisibilityAnimated(loadBar, true, false)

        val yearMonth = "${year}${month}"
        // A null salon key or a null reference leaves the query null; then no listener is attached
        // and loadServiceRank is not started from here.
        paidRankQuery = when (selectedKey) {
            "STAT_SALON_SELECTED" -> {
                salon.key?.let {
                    DataService().salonMonthCheckoutRankRef(it, yearMonth, rankType)
                        ?.orderByChild("count")
                }
            }
            else -> {
                DataService().employeeMonthCheckoutRankRef(selectedKey, yearMonth, rankType)
                    ?.orderByChild("count")
            }
        }
        paidRankQuery?.keepSynced(true)
        // Cleared before attaching so the first callback starts from an empty list; the callbacks
        // themselves append without clearing.
        paymentRanks.clear()

        paidRankListener = paidRankQuery?.let { query ->
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // With no children a single zero-price row is added, and only if the list is
                    // still empty; that lone 0.0 entry is exactly what updatePaymentMethodChart2
                    // treats as a blank chart.
                    if (dataSnapshot.childrenCount.toInt() == 0) {
                        setViewVisibilityAnimated(rootView.findViewById<ProgressBar>(R.id.progressBarPayment), false, false)
                        LogUtils.log("StatsFragment : getPaymentMethodRank : dataSnapshot.size = ${serviceRanks.size}")
                        if (paymentRanks.size == 0) {
                            val item = CheckoutRank()
                            item.price = 0.0
                            item.count = 0
                            item.data_type = "paid_type"
                            item.data_key = ""
                            paymentRanks.add(item)
                        }
                        paymentMethodAdapter?.notifyDataSetChanged()
                    } else {
                        setViewVisibilityAnimated(rootView.findViewById<ProgressBar>(R.id.progressBarPayment), false, false)
                        // Children the converter returns as null are skipped, so the list can be
                        // shorter than childrenCount.
                        for (snapshot in dataSnapshot.children) {
                            val item: CheckoutRank? = FireModelConverter.fromSnapshot(snapshot, CheckoutRank::class.java)

                            LogUtils.log("StatsFragment : getPaymentMethodRank() : checkoutSumMonthLable : ${item?.key} -> ${item?.price}")
                            item?.let { paymentRanks.add(item) }
                        }
                        if (paymentRanks.size > 1) paymentRanks.sortWith(SalesPriceComparator())
                        paymentMethodAdapter?.notifyDataSetChanged()
                    }
                    // The chart is drawn from paymentRanks and from totalSales, which
                    // updateSalesChart set earlier in the chain, then the service step starts.
                    updatePaymentMethodChart2()
                    loadServiceRank(selectedKey, ServiceParam.service_type)
                }

                // On cancellation the zero-price placeholder is added without checking the list,
                // the blank chart is drawn, and the chain continues.
                override fun onCancelled(p0: DatabaseError) {
                    setViewVisibilityAnimated(rootView.findViewById<ProgressBar>(R.id.progressBarPayment), false, false)
                    val item = CheckoutRank()
                    item.price = 0.0
                    item.count = 0
                    item.data_type = "paid_type"
                    item.data_key = ""
                    paymentRanks.add(item)
                    paymentMethodAdapter?.notifyDataSetChanged()
                    updatePaymentMethodChart2()
                    loadServiceRank(selectedKey, ServiceParam.service_type)
                }
            }
            query.addValueEventListener(listener)
            listener
        }
    }

    /**
     * Third step: same salon or employee rank query, ordered by count, for service_type. Handling
     * of the results lives in ServiceRankListener, which receives this fragment and the key; both
     * serviceRanks and serviceLabels are emptied before it is attached.
     */
    private fun loadServiceRank(selectedKey: String, rankType: ServiceParam) {
        val startTime = System.currentTimeMillis()
        LogUtils.log("PerformanceCheck : getServiceRank :: $year+$month ::::selectedKey:$selectedKey :: START : startTime : $startTime ")

        detachListeners()

        val loadBar: ProgressBar = rootView.findViewById(R.id.progressBarServices)
        setViewVisibilityAnimated(loadBar, true, false)

        val yearMonth = "${year}${month}"
        serviceRankQuery = when (selectedKey) {
            "STAT_SALON_SELECTED" -> {
                salon.key?.let {
                    DataService().salonMonthCheckoutRankRef(it, yearMonth, rankType)
                        ?.orderByChild("count")
                }
            }
            else -> {
                DataService().employeeMonthCheckoutRankRef(selectedKey, yearMonth, rankType)
                    ?.orderByChild("count")
            }
        }

        serviceRanks.clear()
        serviceLabels.clear()
        serviceRankQuery?.keepSynced(true)
        serviceRankListener = serviceRankQuery?.let { query ->
            val listener = ServiceRankListener(this, selectedKey)
            query.addValueEventListener(listener)
            listener
        }
    }

    /**
     * Loads the customer ranking for the given rank type with the same salon or employee query,
     * ordered by count. Unlike the other loaders it clears customerRanks on every callback, so a
     * repeated delivery replaces the list instead of appending.
     */
    internal fun loadTopCustomerRank(selectedKey: String, rankType: ServiceParam) {
        val startTime = System.currentTimeMillis()
        LogUtils.log("PerformanceCheck : getTopCustomerRank :: $year+$month ::: selectedKey: $selectedKey  START : startTime : $startTime ")

        detachListeners()

        val loadBar: ProgressBar = rootView.findViewById(R.id.progressBarCustomer)
        setViewVisibilityAnimated(loadBar, true, false)

        val yearMonth = "${year}${month}"
        customerRankQuery = when (selectedKey) {
            "STAT_SALON_SELECTED" -> {
                salon.key?.let {
                    DataService().salonMonthCheckoutRankRef(it, yearMonth, rankType)
                        ?.orderByChild("count")
                }
            }
            else -> {
                DataService().employeeMonthCheckoutRankRef(selectedKey, yearMonth, rankType)
                    ?.orderByChild("count")
            }
        }
        customerRanks.clear()
        customerRankQuery?.keepSynced(true)
        customerRankListener = customerRankQuery?.let { query ->
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    customerRanks.clear()
                    // No children gives one zero-price "customer_key" placeholder, so the list
                    // always has at least one row after a callback.
                    if (dataSnapshot.childrenCount.toInt() == 0) {
                        setViewVisibilityAnimated(rootView.findViewById<ProgressBar>(R.id.progressBarCustomer), false, false)
                        LogUtils.log("StatsFragment : getTopCustomerRank() : dataSnapshot.size = ${customerRanks.size}")
                        val item = CheckoutRank()
                        item.price = 0.0
                        item.count = 0
                        item.data_type = "customer_key"
                        item.data_key = ""
                        customerRanks.add(item)
                    } else {
                        setViewVisibilityAnimated(rootView.findViewById<ProgressBar>(R.id.progressBarCustomer), false, false)
                        for (snapshot in dataSnapshot.children) {
                            val item: CheckoutRank? = FireModelConverter.fromSnapshot(snapshot, CheckoutRank::class.java)

                            LogUtils.log("StatsFragment : getTopCustomerRank() : checkoutSumMonthLable : ${item?.key} -> ${item?.price}")
                            item?.let { customerRanks.add(item) }
                        }

                        // Sorting uses EmployeePriceComparator before the trim, so the trim keeps
                        // the first topCount entries in that comparator's order.
                        if (customerRanks.size > 1) customerRanks.sortWith(EmployeePriceComparator())
                        // Keeps the list at topCount entries by removing indices topCount up
                        // to the end. With 15 ranks and topCount 10,
                        // indices 10 to 14 go, leaving the first ten.
                        if (customerRanks.size > topCount) customerRanks.subList(
                            topCount,
                            customerRanks.size
                        ).clear()
                    }
                    customerAdapter?.notifyDataSetChanged()
                }

                // Cancellation adds the placeholder without clearing first, then refreshes the
                // list.
                override fun onCancelled(p0: DatabaseError) {
                    setViewVisibilityAnimated(rootView.findViewById<ProgressBar>(R.id.progressBarCustomer), false, false)
                    val item = CheckoutRank()
                    item.price = 0.0
                    item.count = 0
                    item.data_type = "customer_key"
                    item.data_key = ""
                    customerRanks.add(item)
                    customerAdapter?.notifyDataSetChanged()
                }
            }
            query.addValueEventListener(listener)
            listener
        }
    }

    /**
     * Entry point of the load chain, called on resume, on becoming visible, after a designer pick
     * and after a month pick. It reads the weekly sums for the salon or employee and month,
     * rebuilds checkoutSumMap, draws the weekly chart, and then starts the payment step.
     */
    private fun loadWeeklyCheckoutSum(selectedKey: String) {
        val startTime = System.currentTimeMillis()
        LogUtils.log("PerformanceCheck : getWeeklyCheckoutSum :: $year+$month ::: selectedKey: $selectedKey:: START : startTime : $startTime ")

        detachListeners()

        val loadBar: ProgressBar = rootView.findViewById(R.id.progressBarWeeklySales)
        setViewVisibilityAnimated(loadBar, true, false)

        val yearMonth = "${year}${month}"
        weeklySalesQuery = when (selectedKey) {
            "STAT_SALON_SELECTED" -> {
                salon.key?.let {
                    DataService().salonWeeklyCheckoutSumRef(
                        it,
                        yearMonth
                    )
                }
            }
            else -> DataService().employeeWeeklyCheckoutSumRef(
                selectedKey,
                yearMonth
            )
        }
        // Cleared before attaching, which also removes the placeholder "" entry from construction.
        checkoutSumMap.clear()
        weeklySalesQuery?.keepSynced(true)
        weeklySalesListener = weeklySalesQuery?.let { query ->
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.childrenCount.toInt() == 0) {
                        setViewVisibilityAnimated(rootView.findViewById<ProgressBar>(R.id.progressBarWeeklySales), false, false)
                        LogUtils.log("StatsFragment : getWeeklyCheckoutSum : dataSnapshot.size = ${checkoutSumMap.size}")
                    } else {
                        setViewVisibilityAnimated(rootView.findViewById<ProgressBar>(R.id.progressBarWeeklySales), false, false)
                        for (snapshot in dataSnapshot.children) {
                            val item: CheckoutSum? = FireModelConverter.fromSnapshot(snapshot, CheckoutSum::class.java)
                            // Each child snapshot of a Realtime Database snapshot carries a key,
                            // which becomes the map key, for example "w1".
                            val key = snapshot.key!!
                            LogUtils.log("StatsFragment : getWeeklyCheckoutSum() : checkoutSumMonthLable : $key -> ${item?.event_checkout_count} -> ${item?.event_checkout_price}")
                            item?.let { checkoutSumMap[key] = item }
                        }
                    }
                    // The sales chart must be drawn before the payment step because
                    // updateSalesChart computes totalSales and totalEventSales, which the later
                    // charts divide by.
                    updateSalesChart()
                    loadPaymentMethodRank(selectedKey, ServiceParam.paid_type)
                }

                // On cancellation the chart is drawn from the already cleared map, so every week
                // shows zero, and the chain continues.
                override fun onCancelled(p0: DatabaseError) {
                    setViewVisibilityAnimated(rootView.findViewById<ProgressBar>(R.id.progressBarWeeklySales), false, false)
                    updateSalesChart()
                    loadPaymentMethodRank(selectedKey, ServiceParam.paid_type)
                }
            }
            query.addValueEventListener(listener)
            listener
        }
    }

    /**
     * Opens the checkout day screen for the given year, month and week with the current employee,
     * or a blank Employee in salon scope, plus the selected key; nothing happens while activity is
     * null.
     */
    internal fun openMonthCheckoutActivity(
        year: Int,
        month: Int,
        week: Int,
        dayEvents: CheckoutDayModel
    ) {
        activity?.let {
            LogUtils.log("StatFragment : openMonthCheckoutActivity : mEmployee:" + employee?.name + " / mSelectedKey : $selectedKey $year/$month/$week")

            CheckoutDayActivityArgs(
                employee ?: Employee(),
                dayEvents,
                selectedKey, year, month, week
            )
                .launch(it)
        }
    }

    /**
     * Shows a date popup anchored to the tapped view and starting at the given calendar. On a pick
     * it converts the date to seconds, reads back year and month, stores them, rebinds the picker
     * and reloads the whole chain.
     */
    private fun openMonthPicker2(calendar: Calendar, v: View) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        activity?.let {
            showDatePickerPopup(
                v,
                it,
                it.window,
                0,
                calendar,
                object : Callback<Calendar> {
                    override fun onResult(data: Calendar) {
                        val timestamp = DateFormatter2().toSeconds(data)
                        // "M" gives the 1-based month, so a March pick yields 3, mm becomes 2, and
                        // the stored month string is "03" after the +1 and zero padding.
                        val mm = formatTimestamp(timestamp, "M").toInt() - 1
                        val y = formatTimestamp(timestamp, "yyyy").toInt()
                        formatTimestamp(timestamp, "d").toInt()
                        year = y.toString()
                        month = String.format("%02d", mm + 1)
                        LogUtils.log("openMonthPicker() : $year/$month")
                        // Rebinding is needed because the click listener captures its Calendar
                        // when bound, so without it the next opening would start at the old month.
                        bindMonthPickerClick()
                        loadWeeklyCheckoutSum(selectedKey)
                    }
                })
        }
    }

    /**
     * Refreshes the header for the current scope (salon name and home icon, or employee name and
     * photo), styles the name, installs the manager-only designer picker and the monthly chart
     * link, and rebinds the month picker.
     */
    private fun updateEmployeeHeader(selectedKey: String, employee: Employee?) {
        when (selectedKey) {
            "STAT_SALON_SELECTED" -> {
                rootView.findViewById<TextView>(R.id.employeeName)?.text =
                    App.currentSalonPair.salon.name
                rootView.findViewById<ImageView>(R.id.employeeImage).setImageResource(R.drawable.ic_home)
            }
            else -> {
                rootView.findViewById<TextView>(R.id.employeeName)?.text = employee?.name

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rootView.findViewById<ImageView>(R.id.employeeImage)?.clipToOutline = true
                }

                // A photo is loaded only when the thumb URL is non-null and non-empty; otherwise
                // the placeholder drawable is set directly.
                if (employee?.image_url != null &&
                    employee.image_url?.thumb != null &&
                    employee.image_url?.thumb != ""
                ) {

                    val circularCrop = RequestOptions()
                        .dontAnimate()
                        .transforms(com.bumptech.glide.load.resource.bitmap.CenterCrop(), com.bumptech.glide.load.resource.bitmap.RoundedCorners(4))
                        .placeholder(R.drawable.ic_person_container_designer_rect)
                        .error(R.drawable.ic_person_container_designer_rect)

                    // Posting defers the Glide request to the view's message queue, after the
                    // current layout pass; centre crop and 4-pixel rounded corners are applied,
                    // with a cross-fade.
                    rootView.findViewById<ImageView>(R.id.employeeImage).post {
                        glideRequestManager
                            .load(employee.image_url?.thumb)
                            .apply(circularCrop)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                            .listener(ImageLoadListener())
                            .into(rootView.findViewById<ImageView>(R.id.employeeImage))
                    }
                } else {
                    rootView.findViewById<ImageView>(R.id.employeeImage).setImageResource(R.drawable.ic_person_container_designer_rect)
                }
            }
        }

        TextStyler(null, FontWeight.TITLE, rootView.findViewById<TextView>(R.id.employeeName))

        rootView.findViewById<ConstraintLayout>(R.id.designer_select_layout)?.requestLayout()
        rootView.findViewById<ConstraintLayout>(R.id.designer_select_layout)?.invalidate()

        // Only managers get a click on the designer area; non-managers have its arrow hidden in
        // onViewCreated and no listener.
        if (App.loggedEmployee.employee.is_manager) {
            rootView.findViewById<ConstraintLayout>(R.id.designer_select_layout)?.setSafeOnClickListener { selectView ->
                val location = IntArray(2)
                selectView.getLocationOnScreen(location)
                val x0 = location[0]
                val y0 = location[1]
                val width = selectView.measuredWidth
                val height = selectView.measuredHeight
                val centerX = x0 + (width / 2)
                val centerY = y0 + (height / 2)
                activity?.let {
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        it,
                        selectView,
                        "transition"
                    )
                }

                val animStart2 = Pair(centerX, centerY)
                // Started with request code 949, the code onActivityResult checks before reading
                // the picked key and employee.
                DesignerSelectActivityArgs(
                    226,
                    animStart2,
                    this.selectedKey
                ).startForResult(getActivity() as AppCompatActivity, 949)
            }
        }

        // Uses the fragment's view, which is set once onCreateView returns; the isAdded check
        // skips the launch if the fragment has been detached by the time of the click.
        view?.findViewById<ConstraintLayout>(R.id.month_sale_layout)?.setSafeOnClickListener {
            if (isAdded) {
                activity?.let {
                    MonthlyChartActivityArgs(
                        this.employee ?: Employee(),
                        this.selectedKey
                    )
                        .start(it)
                }
            }
        }
        bindMonthPickerClick()
    }

    /**
     * Draws the service pie from serviceRanks. A single zero-price row produces one grey
     * full-circle slice with no values; otherwise each slice is the rank's share of
     * totalEventSales, labelled from serviceLabels at the same index. The chart is restyled and
     * spun on every call.
     */
    internal fun updateServicePieChart() {
        val rContext = rootView.findViewById<PieChart>(R.id.chart_pie).context

        val entries = arrayListOf<PieEntry>()
        val tempServiceTypeList = ArrayList<CheckoutRank>()

        LogUtils.log("StatsFragment : mRankServiceTypeList.size : ${serviceRanks.size} ")
        for (item in serviceRanks) {
            LogUtils.log("StatsFragment : mRankServiceTypeList : ${item.data_type} ${item.count} -> ${item.price}")
        }

        var blank = false
        // This matches the placeholder row that the loaders insert when no ranks exist.
        if (serviceRanks.size == 1 && serviceRanks[0].price == 0.0) {
            entries.add(PieEntry(100f, ""))
            blank = true
        } else {
            var i = 0
            for (rank in serviceRanks) {
                LogUtils.log("StatsFragment : mRankServiceTypeList : ${i++} -> ${rank.data_type}:${rank.data_key} -> price: ${rank.price}")
                tempServiceTypeList.add(rank)
            }

            i = 0
            for (rank in tempServiceTypeList) {
                // Example: price 250 with totalEventSales 1000 gives 25.0; a null price counts as
                // 0.
                val percent: Float = ((rank.price ?: 0.0) / totalEventSales * 100).toFloat()
                // serviceLabels is indexed in step with tempServiceTypeList, so a shorter
                // serviceLabels throws IndexOutOfBoundsException here.
                val key: String = serviceLabels[i++].second ?: rank.key ?: "error"

                entries.add(PieEntry(percent, key))
                LogUtils.log("StatsFragment : updateChartTopService() tempServiceTypeList #${i - 1} -> ${rank.count} : $key -> $percent : ${rank.price ?: 0.0}")
            }
        }

        val dataSet = PieDataSet(entries, "")
        if (blank) {
            dataSet.setColors(*intArrayOf(ContextCompat.getColor(rootView.context, R.color.dividerColorLight)))
        } else {
            // A copy of the ten-colour palette is passed, so slices past the tenth repeat colours.
            dataSet.setColors(*chartColors.copyOf(chartColors.size))
        }
        if (blank) {
            dataSet.setDrawValues(false)
        } else {
            dataSet.setDrawValues(true)
            dataSet.setValueLinePart1OffsetPercentage(0.5f)
            dataSet.setValueLinePart1Length(100f)
            dataSet.setValueLinePart2Length(0.2f)
            dataSet.setValueLineColor(
                getCompatColor(
                    rContext,
                    R.color.dividerColorDark
                )
            )
            dataSet.setDrawValues(true)
            dataSet.setUsingSliceColorAsValueLineColor(true)
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
        }
        val data = PieData(dataSet)
        data.setValueTypeface(Typeface.DEFAULT_BOLD)
        data.setValueTextSize(13f)
        data.setValueTextColor(getCompatColor(rContext, R.color.alwaysWhite))
        data.setDrawValues(blank.not())
        // With isUsePercentValues enabled further down, the library hands this formatter each
        // slice's percentage, and getPieLabel blanks those under 5.
        data.setValueFormatter(PercentAxisFormatter(rContext))
        rootView.findViewById<PieChart>(R.id.chart_pie).data = data

        /* PieChart Settings */
        rootView.findViewById<PieChart>(R.id.chart_pie).legend.run {
            setWordWrapEnabled(true)
            setEnabled(false)
        }
        rootView.findViewById<PieChart>(R.id.chart_pie).description.setEnabled(false)
        rootView.findViewById<PieChart>(R.id.chart_pie).setCenterTextColor(getCompatColor(rContext, R.color.titleTextGray))
        rootView.findViewById<PieChart>(R.id.chart_pie).isDrawHoleEnabled = true
        rootView.findViewById<PieChart>(R.id.chart_pie).setTransparentCircleRadius(35f)
        rootView.findViewById<PieChart>(R.id.chart_pie).holeRadius = 50f
        rootView.findViewById<PieChart>(R.id.chart_pie).setTransparentCircleAlpha(0)

        // In night mode the hole is painted with backgroundWhite; in day mode the chart keeps its
        // default hole colour.
        if (getNightModeType(resources) == Configuration.UI_MODE_NIGHT_YES) {
            rootView.findViewById<PieChart>(R.id.chart_pie)
                .setHoleColor(getCompatColor(activity!!, R.color.backgroundWhite))
        }

        /* Label Settings */
        rootView.findViewById<PieChart>(R.id.chart_pie)
            .setEntryLabelColor(getCompatColor(activity!!, R.color.backgroundBlack))
        rootView.findViewById<PieChart>(R.id.chart_pie).setEntryLabelTextSize(11f)
        // The language code "ko" gets sans-serif italic labels; every other language gets serif
        // italic.
        rootView.findViewById<PieChart>(R.id.chart_pie)
            .setEntryLabelTypeface(
                when (getDeviceLanguageCode2()) {
                    "ko" -> Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC)
                    else -> Typeface.create(Typeface.SERIF, Typeface.ITALIC)
                }
            )

        /* Interaction Settings */
        rootView.findViewById<PieChart>(R.id.chart_pie).setExtraOffsets(10f, 10f, 10f, 10f)
        rootView.findViewById<PieChart>(R.id.chart_pie).setDrawEntryLabels(true)
        rootView.findViewById<PieChart>(R.id.chart_pie).setDragDecelerationFrictionCoef(0.95f)
        rootView.findViewById<PieChart>(R.id.chart_pie).isUsePercentValues = true
        // Rotates the pie from -90 to 0 degrees over 1500 ms each time data is set.
        rootView.findViewById<PieChart>(R.id.chart_pie).spin(1500, -90f, 0f, com.github.mikephil.charting.animation.Easing.EaseInOutCubic)
        rootView.findViewById<PieChart>(R.id.chart_pie).invalidate()
    }

    /**
     * Binds the month picker to a Calendar on day 1 of the stored year and month; month "03"
     * becomes Calendar.MONTH 2 because Calendar months are 0-based. Both strings are parsed with
     * toInt, so they must be set before this runs.
     */
    private fun bindMonthPickerClick() {
        val calCurrent = Calendar.getInstance()
        calCurrent.set(Calendar.YEAR, year.toInt())
        calCurrent.set(Calendar.MONTH, month.toInt() - 1)
        calCurrent.set(Calendar.DAY_OF_MONTH, 1)

        if (isAdded) {
            rootView.findViewById<ConstraintLayout>(R.id.month_picker_layout)
                ?.setSafeOnClickListener { selectView -> openMonthPicker2(calCurrent, selectView) }
        }
    }

    /**
     * Draws payment methods as one horizontal bar whose stacked segments are the methods'
     * percentage shares of totalSales. Axes, legend, description and touch are switched off, a
     * rounded renderer is installed, and the bar animates along X.
     */
    private fun updatePaymentMethodChart2() {
        val rContext = rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).context

        val entries = arrayListOf<BarEntry>()
        val positor = ArrayList<Float>()

        var blank = false
        // A single zero-price row (the loaders' placeholder) produces one 100-wide grey segment
        // with values hidden.
        if (paymentRanks.size == 1 && paymentRanks[0].price == 0.0) {
            LogUtils.log("updatePaymentMethodChart() : isBlank:${blank}")
            blank = true
            entries.add(BarEntry(0f, floatArrayOf(100f), resources.getDrawable(R.drawable.bg_round)))
        } else {
            for (rank in paymentRanks) {
                // Example: totalSales 1000 with ranks of 700, 295 and 5 gives 70, 29.5 and 0.5;
                // the 0.5 is dropped for being under 1%, so the bar stacks [70, 29.5].
                val percent = rank.price?.div(totalSales)?.toFloat() ?: 0f
                if (percent * 100 >= 1f) positor.add(percent * 100)
            }

            val emptyArray: FloatArray = positor.toFloatArray()
            entries.add(BarEntry(0f, emptyArray, resources.getDrawable(R.drawable.bg_round)))
        }

        val dataSet = BarDataSet(entries, rContext.getString(R.string.title_Payment))
        dataSet.setDrawIcons(false)
        if (blank) {
            dataSet.setColors(*intArrayOf(ContextCompat.getColor(rootView.context, R.color.dividerColorLight)))
        } else {
            dataSet.setColors(*chartColors.copyOf(chartColors.size))
        }

        dataSet.setValueTypeface(Typeface.DEFAULT_BOLD)
        dataSet.setValueFormatter(com.github.mikephil.charting.formatter.PercentFormatter())
        dataSet.setValueTextColor(getCompatColor(activity!!, R.color.backgroundWhite))

        val list: ArrayList<IBarDataSet> = arrayListOf()
        list.add(dataSet)

        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).xAxis.run {
            setDrawGridLines(false)
            setDrawAxisLine(false)
            setDrawLabels(false)
        }

        /* LeftAxis */
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).axisLeft.run {
            setDrawGridLines(false)
            setDrawAxisLine(false)
            setDrawLabels(false)
            setDrawTopYLabelEntry(false)
            setDrawZeroLine(false)
        }

        /* RightAxis */
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).axisRight.run {
            setDrawGridLines(false)
            setDrawAxisLine(false)
            setDrawLabels(false)
            setDrawTopYLabelEntry(false)
            setDrawZeroLine(false)
        }

        val data = BarData(list)
        // BarData.setValueFormatter is applied to every data set, so this replaces the
        // PercentFormatter set on the data set above; values then print truncated, as in "29%".
        data.setValueFormatter(PercentAxisFormatter(rContext))
        data.setValueTypeface(Typeface.DEFAULT_BOLD)
        data.setValueTextColor(getCompatColor(activity!!, R.color.backgroundWhite))
        data.setValueTextSize(14f)
        data.setDrawValues(blank.not())
        data.setHighlightEnabled(false)
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).data = data

        val description = Description()
        description.setText("")
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).description = description
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).description.setEnabled(false)
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).legend.setEnabled(false)

        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).setDrawValueAboveBar(false)
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE)
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).setDoubleTapToZoomEnabled(false)
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).setPinchZoom(false)
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).setTouchEnabled(false)

        // A new RoundedBarRenderer is created on each redraw and told how many segments the stack
        // holds; in the blank case positor is empty, so the count is 0.
        val barRenderer = RoundedBarRenderer(
            rootView.findViewById(R.id.pay_method_chart),
            rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).animator,
            rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).viewPortHandler
        )
        barRenderer.initBuffers()
        barRenderer.setCornerRadius(46)
        activity?.let { barRenderer.setContext(it) }
        barRenderer.setDatasetCount(positor.size)
        // Zero offsets let the single bar span the whole chart area.
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).setViewPortOffsets(0f, 0f, 0f, 0f)
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).setExtraOffsets(0f, 0f, 0f, 0f)
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).renderer = barRenderer

        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).animateX(1000, com.github.mikephil.charting.animation.Easing.EaseInOutQuad)
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).invalidate()
    }

    /**
     * Rebuilds totalSales and totalEventSales from checkoutSumMap, fills the month title, total
     * ticker, goal and attainment texts, and draws one stacked bar per week of actual sales,
     * pending amount and remaining target. Axes and colours are configured only when the chart has
     * no data set yet; later calls replace the values.
     */
    private fun updateSalesChart() {
        val rContext = rootView.findViewById<BarChart>(R.id.chart_bar).context

        totalSales = 0.0
        totalEventSales = 0.0
        // Example: w1 with event 300 and sale 200 plus w2 with event 100 gives totalSales 600 and
        // totalEventSales 400; null prices count as 0.
        for (item in checkoutSumMap.toList()) {
            (item.second.event_checkout_price ?: 0L).toDouble().run {
                totalSales += this
                totalEventSales += this
            }
            (item.second.sale_checkout_price ?: 0L).toDouble().run {
                totalSales += this
            }
        }

        val goalPrice = App.currentSalonPair.salon.setting.monthly_sales_goal
        val yyyy = year.toInt()
        val mm = month.toInt()
        val monthLabel = DateFormatter2().getMonthLabel(month.toInt(), yyyy, false)

        val titleStat = rootView.findViewById<TextView>(R.id.txt_month)
        titleStat.text = "$monthLabel ${getString(R.string.title_Revenue)}"
        val yearDate = rootView.findViewById<TextView>(R.id.title_month_year)
        yearDate.text = year
        rootView.findViewById<TickerView>(R.id.txt_total_sales)
            .setText(formatCurrency(totalSales), true)
        val reachedPercent = rootView.findViewById<TextView>(R.id.txt_aim_percent)
        // The percentage is truncated: totalSales 600 against a goal of 1000 shows 60%.
        reachedPercent.text = "${getString(R.string.title_stat_attainment)} ${
            (totalSales / goalPrice * 100).toInt()
        }%"
        val goalNote = rootView.findViewById<TextView>(R.id.txt_aim_sales)
        goalNote.text =
            "${getString(R.string.title_stat_target_sales)} ${formatCurrency(goalPrice)}"

        // Description Label
        Description().apply {
            setText("")
            rootView.findViewById<BarChart>(R.id.chart_bar).description = this
        }

        val entries: ArrayList<BarEntry> = arrayListOf()
        // getWeekCount sets the number of week bars, and tickPrice spreads the monthly goal evenly
        // over the days of the month.
        val lastDay = DateFormatter2().getWeekCount(yyyy, mm)
        val tickPrice = goalPrice / (DateFormatter2().getDaysInMonth(yyyy, mm))

        // One stacked entry per week: actual, unchecked-out and remaining target
        for (i in 0 until lastDay) {
            LogUtils.log("StatsFragment: updateChart: ${i + 1} -> ${yyyy}/$mm")

            val dayWeight = DateFormatter2().getDaysUntilWeek(yyyy, mm, i + 1)
            val unCheckoutEventPrice: Double

            val dateKey = "w${i + 1}"
            val checkoutEventPrice =
                (checkoutSumMap[dateKey]?.event_checkout_price ?: 0L).toDouble()
            val checkoutSalePrice = (checkoutSumMap[dateKey]?.sale_checkout_price ?: 0L).toDouble()
            val checkoutTotalPrice = checkoutEventPrice + checkoutSalePrice
            unCheckoutEventPrice = (checkoutSumMap[dateKey]?.uncheckout_event_price ?: 0L).toDouble()
            // Remaining target is the goal share up to this week minus what was checked out,
            // floored at 0; goal 3000 over 30 days gives tickPrice 100, and with a day weight of 7
            // and 500 checked out the segment is 200.
            var projectionPrice = (tickPrice * dayWeight.toDouble()) - checkoutTotalPrice
            if (projectionPrice < 0) projectionPrice = 0.0

            entries.add(
                BarEntry(
                    i.toFloat(),
                    floatArrayOf(
                        checkoutTotalPrice.toFloat(),
                        unCheckoutEventPrice.toFloat(),
                        projectionPrice.toFloat()
                    ),
                    resources.getDrawable(R.drawable.bg_round)
                )
            )
        }

        // When the chart already holds a data set only its entries are swapped and the chart
        // notified, so colours, stack labels and axis formatters set in the else branch stay from
        // the first draw.
        if (rootView.findViewById<BarChart>(R.id.chart_bar).data != null &&
            rootView.findViewById<BarChart>(R.id.chart_bar).data.getDataSetCount() > 0
        ) {
            (rootView.findViewById<BarChart>(R.id.chart_bar).data.getDataSetByIndex(0) as BarDataSet)
                .setValues(entries)
            rootView.findViewById<BarChart>(R.id.chart_bar).data.notifyDataChanged()
            rootView.findViewById<BarChart>(R.id.chart_bar).notifyDataSetChanged()
        } else {
            val dataSet = BarDataSet(entries, "")
            dataSet.setDrawIcons(false)
            // The three colours line up with the three values of each stacked entry and with the
            // three stack labels below.
            dataSet.setColors(*barColors.copyOf(barColors.size))
            dataSet.setStackLabels(
                arrayOf(
                    rContext.getString(R.string.chart_Actual),
                    rContext.getString(R.string.chart_Projected),
                    rContext.getString(R.string.chart_Target)
                )
            )

            dataSet.setHighLightColor(getCompatColor(rContext, R.color.backgroundWhitePressed))
            dataSet.setHighLightAlpha(30)
            val dataSets = arrayListOf<IBarDataSet>()
            dataSets.add(dataSet)

            /* Setting X Axis */
            rootView.findViewById<BarChart>(R.id.chart_bar).xAxis.run {
                setDrawGridLines(false)
                setDrawAxisLine(false)
                setTextColor(ContextCompat.getColor(rContext, R.color.secondaryTextColor))
                setPosition(XAxis.XAxisPosition.BOTTOM)
                // A negative Y offset of 1.5 dp pulls the week labels closer to the bars.
                val dp4 = (-1) * dpToPx(1.5f, rContext)
                setYOffset(dp4.toFloat())
                setTextColor(ContextCompat.getColor(rContext, R.color.secondaryTextColor))
                // One label per week so each bar gets its own label.
                setLabelCount(lastDay)
                setValueFormatter(WeekAxisFormatter(rContext))
            }
            rootView.findViewById<BarChart>(R.id.chart_bar).axisLeft.run {
                setDrawGridLines(false)
                setDrawAxisLine(true)
                setZeroLineColor(ContextCompat.getColor(rContext, R.color.dividerColor))
                setGridColor(ContextCompat.getColor(rContext, R.color.dividerColor))
                setTextColor(ContextCompat.getColor(rContext, R.color.secondaryTextColor))
                setLabelCount(3)
                setValueFormatter(ValueAxisFormatter(rContext))
            }
            rootView.findViewById<BarChart>(R.id.chart_bar).axisRight.run {
                setDrawGridLines(false)
                setDrawAxisLine(false)
                setDrawLabels(false)
            }

            val data = BarData(dataSets)
            data.setValueTextColor(getCompatColor(rContext, R.color.backgroundWhite))
            data.setDrawValues(false)
            data.setBarWidth(0.6f)

            rootView.findViewById<BarChart>(R.id.chart_bar).data = data
        }

        /* Setting Legend */
        rootView.findViewById<BarChart>(R.id.chart_bar).legend.run {
            setWordWrapEnabled(true)
            setTextColor(getCompatColor(rootView.context, R.color.secondaryTextColor))
        }

        rootView.findViewById<BarChart>(R.id.chart_bar).setExtraOffsets(10f, 10f, 10f, 10f)
        rootView.findViewById<BarChart>(R.id.chart_bar).setFitBars(true)

        // The highlight renderer is recreated on every call and replaces the chart's renderer.
        val barRenderer = HighlightBarChartRenderer(
            rootView.findViewById(R.id.chart_bar),
            rootView.findViewById<BarChart>(R.id.chart_bar).animator,
            rootView.findViewById<BarChart>(R.id.chart_bar).viewPortHandler
        )
        barRenderer.initBuffers()
        rootView.findViewById<BarChart>(R.id.chart_bar).renderer = barRenderer

        // A new selection listener is installed on each draw, bound to the current year and month
        // numbers.
        rootView.findViewById<BarChart>(R.id.chart_bar)
            .setOnChartValueSelectedListener(
                ChartSelectionListener(
                    rootView,
                    rContext,
                    yyyy,
                    mm
                )
            )

        rootView.findViewById<BarChart>(R.id.chart_bar).animateY(1000, com.github.mikephil.charting.animation.Easing.EaseInOutQuad)
        rootView.findViewById<BarChart>(R.id.chart_bar).invalidate()
    }

    /**
     * Places the shared marker view next to the tapped point and animates it in, then shows the
     * swipe-dismiss dialog. It reads markerX and markerY, which the selection listener writes just
     * before calling it, and the display size from the window's metrics.
     */
    fun showChartMarker(
        sourceView: View,
        date: String,
        price: String,
        subTitle: String,
        context: Context,
        window: Window,
        swipeDismissDialog: SwipeDismissDialog
    ) {
        val dm = DisplayMetrics()
        val windowManager = window.windowManager
        windowManager.defaultDisplay.getMetrics(dm)
        val displayX = dm.widthPixels
        val displayY = dm.heightPixels
        val conf: Configuration = context.resources.configuration

        var x = markerX
        val y = markerY

        LogUtils.log("MyMarkerView : onChartClick $x, $y")

        // In right-to-left layouts the horizontal start point is shifted left by the full display
        // width.
        if (conf.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x = -displayX + markerX
        }

        // The marker is measured unconstrained so its natural width and height are known before
        // placement.
        markerView!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        var markerWidth: Int = markerView!!.measuredWidth
        var markerHeight: Int = markerView!!.measuredHeight
        val scaleX: Float = (144 / markerWidth).toFloat()
        val scaleY: Float = (144 / markerHeight).toFloat()

        val displayMargin = 60f

        // The marker goes to the left of the tap by its width plus a 60-pixel margin; on a
        // 1080-wide display with a 300-wide marker, a tap at x 200 gives -160, which is raised to
        // 60, while a tap at 900 gives 540, which fits.
        var markerPosX = x - markerWidth - displayMargin
        if (conf.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // In right-to-left layouts the marker is centred instead of being
            // clamped.
            markerPosX = ((displayX - markerWidth) / 2).toFloat()
        } else {
            if (markerPosX < displayMargin) {
                markerPosX = displayMargin
            } else if (markerPosX + markerWidth > displayX - 60) {
                markerPosX = (displayX - 60 - markerWidth).toFloat()
            }
        }

        // Vertically the marker sits above the tap by its height plus the margin, and is pushed
        // down to 60 when that would leave the top margin.
        var markerPosY = y - markerHeight - displayMargin

        if (markerPosY < displayMargin) {
            markerPosY = displayMargin
        } else if (markerPosY + markerHeight > displayY - 60) {
            markerPosY = (displayY - 60 - markerHeight * 2).toFloat()
        }

        // Both axes scale from the same starting factor, the smaller of the two, up to 1.
        val scaleYStart = min(scaleY, scaleX)
        val scaleXAnimation = ValueAnimator.ofFloat(scaleYStart, 1f)
        val scaleYAnimation = ValueAnimator.ofFloat(scaleYStart, 1f)
        scaleXAnimation.addUpdateListener {
            val value: Float = it.animatedValue as Float
            markerView!!.scaleX = value
            // The pivot is set at the right or left edge, so scaling grows from the side facing the
            // tapped point.
            markerView!!.pivotX = if (markerPosX < x) markerView!!.width.toFloat() else 0f
        }

        scaleYAnimation.addUpdateListener {
            val value: Float = it.animatedValue as Float
            markerView!!.scaleY = value
            markerView!!.pivotY = if (markerPosY < y) markerView!!.height.toFloat() else 0f
        }

        // The marker slides from the tapped point to its final position while fading in, scaling
        // up and rising in elevation from 0 to 64.
        val xAnimation = ValueAnimator.ofFloat(x, markerPosX)
        val yAnimation = ValueAnimator.ofFloat(y, markerPosY)
        xAnimation.addUpdateListener {
            val value: Float = it.animatedValue as Float
            markerView!!.translationX = value
        }
        yAnimation.addUpdateListener {
            val value: Float = it.animatedValue as Float
            markerView!!.translationY = value
        }

        val alphaAnimation = ObjectAnimator.ofFloat(markerView, "alpha", 0f, 1f)
        val elevationAnimation = ObjectAnimator.ofFloat(markerView, "elevation", 0f, 64f)

        // All six animators run together for 300 ms with a mild overshoot at the end.
        val animationSet = AnimatorSet()
        animationSet.playTogether(
            xAnimation,
            yAnimation,
            alphaAnimation,
            scaleXAnimation,
            scaleYAnimation,
            elevationAnimation
        )
        animationSet.interpolator = OvershootInterpolator(0.5f)
        animationSet.duration = 300
        animationSet.start()

        // The texts are set after the animation starts; the view has already been measured with
        // its previous texts.
        markerView!!.findViewById<TextView>(R.id.price).text = price
        markerView!!.findViewById<TextView>(R.id.complete).text = subTitle
        TextStyler(null, FontWeight.NUMBER, markerView!!.findViewById<TextView>(R.id.price))
        TextStyler(null, null, markerView!!.findViewById<TextView>(R.id.complete))
        TextStyler(null, null, markerView!!.findViewById<TextView>(R.id.dailySaleButton))
        TextStyler(null, null, markerView!!.findViewById<TextView>(R.id.dailySaleButton_sale))

        conf.layoutDirection

        // The dialog passed in was built around markerView by ChartSelectionListener.
        swipeDismissDialog.show(context)
    }

    /**
     * Formats chart values as whole-number percentages by truncation, so 29.9 prints "29%".
     */
    inner class PercentAxisFormatter(context: Context) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return "${value.toInt()}%"
        }

        override fun getPieLabel(value: Float, pieEntry: PieEntry?): String {
            // Slices under 5% get no label.
            if (value < 5f) return ""

            return "${value.toInt()}%"
        }
    }

    /**
     * Left-axis labels as currency strings, with "error" when formatCurrency returns null.
     */
    inner class ValueAxisFormatter(context: Context) : ValueFormatter() {
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            val width = formatCurrency(value.toDouble()) ?: "error"
            return "${width}"
        }
    }

    /**
     * Turns a bar's x index into a week label: index 0 becomes "1" followed by the localized week
     * symbol.
     */
    inner class WeekAxisFormatter(private val context: Context) : ValueFormatter() {
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            val day = value.toInt() + 1
            return "${day}${context.getString(R.string.chart_week_symbol)}"
        }
    }

    /**
     * Handles only a successful result for request 949 from the designer picker: reads the picked
     * key and employee, clears the employee when the salon is picked, refreshes the header and
     * reloads all data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log("StatsFragment : onActivityResult : reqCode:$requestCode : resultCode: $resultCode : data : ${data?.extras?.size()}")

        if (resultCode == Activity.RESULT_OK && requestCode == 949) {
            if (data != null && data.hasExtra("SELECTED_KEY")) {
                selectedKey = data.getSerializableExtra("SELECTED_KEY") as String
            }
            if (data != null && data.hasExtra("EMPLOYEE_MODEL")) {
                employee = data.getSerializableExtra("EMPLOYEE_MODEL") as Employee
            }
            // Salon scope always uses a null employee, even if an employee extra was also
            // returned.
            if (selectedKey == "STAT_SALON_SELECTED") {
                employee = null
            }
            updateEmployeeHeader(selectedKey, employee)
            LogUtils.log("StatsFragment : onActivityResult() -> DESIGNER : $selectedKey -> ${employee?.name}")
            loadWeeklyCheckoutSum(selectedKey)
        }
    }

    /**
     * Inflates the layout itself and stores it as rootView, so methods can use rootView from
     * onViewCreated on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_stats, container, false)
        rootView = view

        // Resources.getFont is available from API 26, so older devices keep the ticker's default
        // typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val font = resources.getFont(R.font.poppins_light)
            rootView.findViewById<TickerView>(R.id.txt_total_sales).setTypeface(font)
        }

        // The help icon's listener gets the fragment and the root view.
        view.findViewById<ImageView>(R.id.help_aim_sales).setSafeOnClickListener(HelpIconClickListener(this, view))
        return view
    }

    /**
     * Listeners are removed whenever the fragment pauses, so no database callback touches the
     * views while it is not resumed.
     */
    override fun onPause() {
        super.onPause()
        detachListeners()
    }

    override fun onResume() {
        super.onResume()

        // Data is reloaded on resume only while the stats tab is the selected main tab; otherwise
        // the reload waits for setUserVisibleHint.
        if (SalonMainActivity.currentTabIndex == MainTab.STAT_TAB.ordinal) {
            LogUtils.log("StatFragment : onResume -> isVisible TRUE : isFragmentLoaded -> $isFragmentLoaded")
            loadWeeklyCheckoutSum(selectedKey)
        }
    }

    /**
     * Sets up state and views in a required order: request manager, activity, salon, employee and
     * marker view first, then scope, colours, current year and month, the header (which parses
     * year and month), and finally the adapters over the shared rank lists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        glideRequestManager = Glide.with(requireContext())
        rootView = view

        activity = getActivity() as AppCompatActivity
        // The non-null assertion throws if getCurrentUser returns null.
        DataService().getCurrentUser()!!

        salon = App.currentSalonPair.salon

        employee = App.loggedEmployee.employee

        markerView = LayoutInflater.from(rootView.context).inflate(R.layout.popup_chart_marker_daily, null)

        // Non-managers are locked to their own figures and lose the edit and navigation
        // affordances; managers start on salon-wide figures.
        if (!App.loggedEmployee.employee.is_manager) {
            selectedKey = App.loggedEmployee.employee.key!!
            rootView.findViewById<TextView>(R.id.txt_edit_sales).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.month_sale_arrow_right).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.designer_select_arrow).visibility = View.GONE
        } else {
            selectedKey = "STAT_SALON_SELECTED"
        }

        // Top padding equal to the status bar height keeps the header clear of the status bar.
        rootView.findViewById<ConstraintLayout>(R.id.stat_top_layout).setPadding(
            0,
            getStatusBarHeight(activity!!),
            0,
            0
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // canScrollVertically(-1) is true once content has scrolled away from the top, which
            // marks the toolbar as selected; this listener needs API 23.
            rootView.findViewById<ScrollView>(R.id.stat_scroll_view).setOnScrollChangeListener(object : View.OnScrollChangeListener{
                override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    rootView.findViewById<ConstraintLayout>(R.id.toolBar_stat).isSelected = rootView.findViewById<ScrollView>(R.id.stat_scroll_view).canScrollVertically(-1)
                    LogUtils.log("StatsFragment: toolBar_stat.isSelected : ${rootView.findViewById<ConstraintLayout>(R.id.toolBar_stat).isSelected}")
                }
            })
        }

        chartColors = intArrayOf(
            ContextCompat.getColor(view.context, R.color.chartColor1),
            ContextCompat.getColor(view.context, R.color.chartColor2),
            ContextCompat.getColor(view.context, R.color.chartColor3),
            ContextCompat.getColor(view.context, R.color.chartColor4),
            ContextCompat.getColor(view.context, R.color.chartColor5),
            ContextCompat.getColor(view.context, R.color.chartColor6),
            ContextCompat.getColor(view.context, R.color.chartColor7),
            ContextCompat.getColor(view.context, R.color.chartColor8),
            ContextCompat.getColor(view.context, R.color.chartColor9),
            ContextCompat.getColor(view.context, R.color.chartColor10)
        )

        barColors = intArrayOf(
            ContextCompat.getColor(view.context, R.color.chartColor1),
            ContextCompat.getColor(view.context, R.color.chartColor2),
            ContextCompat.getColor(view.context, R.color.dividerColorLight)
        )

        // Year and month are set from today before updateEmployeeHeader, which binds the month
        // picker by parsing them; with empty strings that parse would throw.
        val today = org.joda.time.LocalDate()
        year = today.getYear().toString()
        month = String.format("%02d", today.getMonthOfYear())
        updateEmployeeHeader(selectedKey, employee)

        rootView.findViewById<BarChart>(R.id.chart_bar).setNoDataTextColor(getCompatColor(rootView.context, R.color.secondaryTextColor))
        rootView.findViewById<HorizontalBarChart>(R.id.pay_method_chart).setNoDataTextColor(getCompatColor(rootView.context, R.color.secondaryTextColor))
        rootView.findViewById<PieChart>(R.id.chart_pie).setNoDataTextColor(getCompatColor(rootView.context, R.color.secondaryTextColor))

        // Each adapter wraps one of the shared rank lists, so loaders only need
        // notifyDataSetChanged after mutating a list.
        paymentMethodAdapter = CheckoutRankAdapter(paymentRanks, activity!!, ServiceParam.paid_type, barColors, null)
        rootView.findViewById<RecyclerView>(R.id.pay_method_recyclerView).adapter = paymentMethodAdapter

        serviceAdapter = CheckoutRankAdapter(serviceRanks, activity!!, ServiceParam.service_type, chartColors, serviceLabels).apply {
            setHasStableIds(true)
        }
        rootView.findViewById<RecyclerView>(R.id.recyclerView_PieChart).adapter = serviceAdapter

        customerAdapter = CustomerRankAdapter(customerRanks, activity!!, glideRequestManager, this).apply {
            setHasStableIds(true)
        }
        rootView.findViewById<RecyclerView>(R.id.recyclerView_vip_customer).adapter = customerAdapter

        // The header reads "Top %d" filled with topCount, which is 10 unless changed.
        rootView.findViewById<TextView>(R.id.txt_recent_six_month).text = String.format(getString(R.string.sub_stat_Top_d, topCount))
        TextStyler(null, null, rootView.findViewById<TextView>(R.id.txt_recent_six_month))
        // Opens the goal editor with request code 950.
        rootView.findViewById<TextView>(R.id.txt_edit_sales).setSafeOnClickListener {
            val intent = Intent(activity, SalonGoalActivity::class.java)
            startActivityForResult(intent, 950)
        }
        TextStyler(null, null, rootView.findViewById<TextView>(R.id.txt_edit_sales))
        // Opens service editing for the logged-in employee with the checkout screen's add-service
        // request code.
        rootView.findViewById<TextView>(R.id.txt_recent_three_month).setSafeOnClickListener {
            activity?.let {
                SelectServiceArgs(ServiceSelectMode.EDIT_SERVICE, null, App.loggedEmployee.employee, null, null, null, null)
                    .launchForResult(it, CheckoutEditActivity.addServiceRequestCode)
            }
        }
        TextStyler(null, null, rootView.findViewById<TextView>(R.id.txt_recent_three_month))

        // Launches the customer list from the centre of the button in screen coordinates; if the
        // button lookup fails the start point stays (0, 0).
        rootView.findViewById<TextView>(R.id.vip_list_btn).setSafeOnClickListener { selectView ->
            var animStart2 = Pair(0, 0)
            activity?.let { act ->
                rootView.findViewById<TextView>(R.id.vip_list_btn)?.let {
                    val location = IntArray(2)
                    it.getLocationOnScreen(location)
                    val x0 = location[0]
                    val y0 = location[1]
                    val width = it.measuredWidth
                    val height = it.measuredHeight
                    val centerX = x0 + (width / 2)
                    val centerY = y0 + (height / 2)
                    ActivityOptionsCompat.makeSceneTransitionAnimation(act, it, "transition")
                    animStart2 = Pair(centerX, centerY)
                }
                CustomerSelectActivityArgs(
                    879,
                    App.loggedEmployee.employee,
                    null,
                    null,
                    null,
                    Pair(animStart2.first, animStart2.second)
                )
                    .start(act)
            }
        }
        TextStyler(null, null, rootView.findViewById<TextView>(R.id.vip_list_btn))
    }

    /**
     * Jumps the scroll view to the top and clears the toolbar's selected state, which the scroll
     * listener would otherwise update.
     */
    fun scrollToTop5() {
        rootView.findViewById<ScrollView>(R.id.stat_scroll_view).scrollTo(0, 0)
        rootView.findViewById<ConstraintLayout>(R.id.toolBar_stat).isSelected = false
        LogUtils.log("scrollToTop()")
    }

    /**
     * Becoming visible logs the screen view and reloads the chain; becoming hidden removes all
     * listeners. The first visible call also sets isFragmentLoaded.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            App.logScreenView(ScreenName.stats, activity, App.currentSalonPair.key)
            LogUtils.log("StatFragment : isVisibleToUser : $isVisibleToUser ")
            loadWeeklyCheckoutSum(selectedKey)
        } else {
            detachListeners()
            LogUtils.log("StatFragment : isVisibleToUser : $isVisibleToUser")
        }

        if (isVisibleToUser && !isFragmentLoaded) {
            LogUtils.log("StatFragment : setUserVisibleHint : start")
            isFragmentLoaded = true
        }
    }

    /**
     * Handles taps on weekly bars: fills the marker with the week's title, date range, total and
     * counts, records the tap position, builds the swipe-dismiss dialog with month and week click
     * actions, and shows the marker through showChartMarker.
     */
    inner class ChartSelectionListener(
        private val chartView: View,
        private val context1: Context,
        private val colorStats: Int,
        private val defaultColorGreen: Int,
    ) : OnChartValueSelectedListener {

        override fun onValueSelected(e: Entry, h: Highlight) {
            // The bar's x index maps to the weekly key, so index 0 reads "w1"; a missing week
            // leaves checkoutSum null and every figure falls back to 0.
            val checkoutSum = checkoutSumMap["w" + (e.x.toInt() + 1)]
            // The month name is produced and parsed with the default locale, giving a Date that is
            // only used to format the full month name.
            val monthName = DateTime().withDate(year.toInt(), month.toInt(), 1)
                .toString("MMM", Locale.getDefault())
            val monthSDF =
                SimpleDateFormat("MMM").parse(monthName)
            val dateFormat2 = DateFormatter2()
            val dateText = dateFormat2.formatDateWithPattern(monthSDF, "MMMM")
            val weekOfMonth = e.x.toInt() + 1

            var formattedCheckedRange = activity?.let {
                DateFormatter2().getWeekRangeText(
                    year.toInt(),
                    month.toInt(),
                    weekOfMonth,
                    it
                )
            }
            // Without an activity the range falls back to the short month name plus the localized
            // "week n" text.
            if (formattedCheckedRange == null) {
                val _month = DateFormatter2().formatDateWithPattern(monthSDF, "MMM")
                formattedCheckedRange = _month + " " + String.format(
                    getString(R.string.desc_d_th_week),
                    weekOfMonth
                )
            }

            val formattedChecked = dateText + " " + String.format(
                getString(R.string.desc_d_th_week),
                weekOfMonth
            )

            val dateTextView = markerView?.findViewById<View>(R.id.date) as TextView
            val dateSubTextView = markerView?.findViewById<View>(R.id.date_sub) as TextView
            dateSubTextView.visibility = View.VISIBLE
            dateTextView.text = formattedChecked
            dateSubTextView.text = formattedCheckedRange

            TextStyler(null, null, dateTextView)
            TextStyler(null, null, dateSubTextView)

            // The shown total is event plus sale checkout price for that week.
            val total = (checkoutSum?.event_checkout_price ?: 0.0) +
                    (checkoutSum?.sale_checkout_price ?: 0.0)
            val totalStr = formatCurrency(total)

            val averageStr =
                getString(R.string.chart_Other_sales).toString() + ' ' + (checkoutSum?.sale_checkout_count ?: 0)
            val countStr = getString(R.string.title_Procedure_Revenue)
                .toString() + ' ' + (checkoutSum?.event_checkout_count ?: 0) + "\n" + averageStr
            val maxCustomerPrice = checkoutSum?.uncheckout_event_price ?: 0.0

            val location = IntArray(2)
            chartView.findViewById<BarChart>(R.id.chart_bar).getLocationOnScreen(location)
            val leftStartPoint = location[0]
            val topStartPoint = location[1]

            // markerX stays chart-relative while markerY is shifted by the chart's top on
            // screen, so only the vertical position is in screen coordinates.
            markerX = h.xPx
            markerY = topStartPoint + h.yPx

            val touchX: Float = h.drawX
            val touchY: Float = h.drawY

            LogUtils.log("OnChartValueSelectedListener : h.drawX : $touchX \th.drawY: $touchY \t scrollX:  \t checkoutChart.viewPortHandler.contentRect.top: ${chartView.findViewById<BarChart>(
                R.id.chart_bar
            ).viewPortHandler.contentRect.top}")
            LogUtils.log("OnChartValueSelectedListener : h.xPx : ${h.xPx} \th.yPx: ${h.yPx} \t markerX: $markerX \t markerY: $markerY")

            val detailLayout = markerView?.findViewById<View>(R.id.detail_layout) as LinearLayout
            val detailLayoutSale =
                markerView?.findViewById<View>(R.id.detail_layout_sale) as ConstraintLayout
            val notCheckoutPrice = markerView?.findViewById<View>(R.id.notCheckoutPrice) as TextView
            val dailyBillCodeLayout = markerView?.findViewById<View>(R.id.dailySaleButton) as TextView

            // A nonzero pending amount switches the marker button to the waiting-checkouts label
            // and shows the amount; otherwise the label reverts and the amount is hidden and
            // emptied, since the marker view is reused across taps.
            if ((maxCustomerPrice != 0.0)) {
                dailyBillCodeLayout.text = getString(R.string.title_Wating_checkouts)
                notCheckoutPrice.visibility = View.VISIBLE
                val maxCustomerPriceStr =
                    formatCurrency(maxCustomerPrice)
                notCheckoutPrice.text = maxCustomerPriceStr
            } else {
                dailyBillCodeLayout.text = getString(R.string.title_Event)
                notCheckoutPrice.visibility = View.GONE
                notCheckoutPrice.text = ""
            }

            // The popup starts from markerX and markerY, so both must be set before this point.
            val animator =
                PopupAnimator(context1)
            animator.setView(markerView!!)
            animator.setStartPosition(markerX, markerY, 100f, 100f)
            animator.setFlingVelocity(0.02f)
            animator.setOnCancelListener(EmptyClickListener())
            animator.setOnSwipeDismissListener(EmptyDirectionListener())
            val dialog = animator.build(false)

            // Both detail areas receive the built dialog along with year, month and the 1-based
            // week.
            detailLayout.setSafeOnClickListener {
                MonthClickAction(this@StatsFragment, year.toInt(), month.toInt(),
                    weekOfMonth,
                    dialog
                )(it)
            }

            detailLayoutSale.setSafeOnClickListener {
                WeekClickAction(this@StatsFragment, year.toInt(), month.toInt(),
                    weekOfMonth,
                    dialog
                )(it)
            }

            // The marker is shown only while the activity exists; its window supplies the display
            // metrics.
            activity?.apply {
                val _totalStr: String = totalStr.toString()
                val _window = window
                showChartMarker(
                    markerView!!,
                    formattedCheckedRange,
                    _totalStr,
                    countStr,
                    this,
                    _window,
                    dialog
                )
            }
        }

        override fun onNothingSelected() {}

    }

    companion object {
        /**
         * Creates the fragment with no arguments; all state is set up in onViewCreated.
         */
        fun newInstance() = StatsFragment()
    }
}
