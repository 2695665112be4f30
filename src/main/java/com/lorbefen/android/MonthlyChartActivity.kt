/*
 * Shows month-by-month checkout revenue for one employee, or for the whole salon, as a
 * horizontally scrolling line chart with an average line, plus a list of the same months. Each
 * resume attaches a realtime database listener (getCheckoutSum). Every data change rebuilds a
 * fixed run of months (updateRecyclerView), then feeds it to the chart (setChartData) and the
 * adapter. Tapping a chart point records the highlight's screen position in highlightX/highlightY
 * and then opens the reused marker popup at that spot (showMarkerPopup). Tapping a list row or the
 * popup's arrow opens the daily chart for that month. Listeners are removed on pause and destroy,
 * and before each re-attach, so only one set stays live.
 */
package com.lorbefen.android

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.adapter.CheckoutMonthAdapter
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutItem
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.model.CheckoutSum
import com.lorbefen.android.model.Employee
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener
import com.lorbefen.android.widget.popup.PopupAnimator
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.IndexedLabelFormatter
import com.lorbefen.android.utils.Clock
import com.lorbefen.android.utils.DailyChartActivityArgs
import com.lorbefen.android.utils.DimenUtils
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.HighlightBitmapRenderer
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MonthlyChartActivityArgs
import com.lorbefen.android.utils.PlanType
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.setSafeOnClickListener
import com.daasuu.ei.Ease
import com.daasuu.ei.EasingInterpolator
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.robinhood.ticker.TickerView
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * The adapter calls back into onMonthItemClick, so list rows and the chart popup both end in
 * openMonthCheckout.
 */
class MonthlyChartActivity : BaseActivity(), CheckoutMonthAdapter.OnMonthItemClickListener {
    /**
     * Created in setupViews on every resume and replaced each time; updateRecyclerView pushes new
     * month models into whichever instance is current.
     */
    private var adapter: CheckoutMonthAdapter? = null
    private var typeface: Typeface? = null
    /**
     * Inflated once in onCreate from popup_chart_marker and reused for every marker popup;
     * getMarkerView returns this same view, so the popup's text and arrow listener are overwritten
     * on each tap.
     */
    private var dialog: View? = null
    /**
     * Lazily created map from view id to the looked-up view, used only by findViewCached.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Either an employee key or the literal "STAT_SALON_SELECTED", which switches queries and
     * titles to salon-wide data; openMonthCheckout fills it with employeeKey when it is empty.
     */
    private var selectedKey: String? = null

    /**
     * Set by getCheckoutSum and paired with checkoutSumListener; detachListeners removes the
     * listener from this reference.
     */
    private var salesQuery: DatabaseReference? = null
    private var checkoutSumListener: ValueEventListener? = null

    /**
     * Query/listener pairs that detachListeners removes only when both halves are non-null.
     */
    private var saleDataQuery: Query? = null
    private var saleDataListener: ValueEventListener? = null
    private var employeeEventQuery: Query? = null
    private var employeeEventListener: ValueEventListener? = null

    /**
     * Count of months from the newest month back to the oldest month with revenue, counting both
     * ends; set in setChartData and used as the divisor of the average.
     */
    private var firstPaymentIndex = 0
    /**
     * Screen position of the tapped chart point, written by the chart selection listener and read
     * by showMarkerPopup, so that listener must run first.
     */
    var highlightX: Float = 0.0f
    var highlightY: Float = 0.0f

    private var employee: Employee = Employee()
    private var employeeKey: String = ""
    private var salonKey: String = ""
    private var checkoutSums: HashMap<String, CheckoutSum> = hashMapOf("" to CheckoutSum())
    private var dayModels: ArrayList<CheckoutDayModel> = ArrayList()
    private var flattedItems: ArrayList<CheckoutItem> = ArrayList()
    /**
     * Parsed lazily from the launching intent the first time onCreate reads employee or
     * selectedKey.
     */
    private val args: MonthlyChartActivityArgs by lazy {
        // Extract parameter values from Intent
        MonthlyChartActivityArgs.fromIntent(this.intent)
    }
    /**
     * After setChartData's first loop, this holds the oldest month (the list is newest first)
     * whose priceTotal is non-zero.
     */
    private var firstPaymentDay: CheckoutDayModel = CheckoutDayModel()

    /**
     * Copies year, month, totals and counts of one month into a fresh model, for the chart popup.
     * Position is a chart x value; the chart numbers the newest-first list in reverse, starting at
     * 1.
     */
    private fun getMonthCheckoutModel(
        position: Int,
        items: ArrayList<CheckoutDayModel>
    ): CheckoutDayModel {
        val item = CheckoutDayModel()
        // Maps chart x back to a list index: with 37 items, x = 1 (the oldest point) gives index
        // 36 and x = 37 gives index 0, the current month. An x of 0 or below, or above the size,
        // would fall outside the list.
        val startPosition = items.size - position
        val year = items.get(startPosition).year.toInt()
        val month = items.get(startPosition).month!!.toInt()
        LogUtils.log("getMonthCheckout : -> position: $position / item.size: ${items.size}")

        val itemMonth = items.get(startPosition).month!!.toInt()
        val itemYear = items.get(startPosition).year.toInt()
        val dayComplete =
            items.get(startPosition).complete
        val daySale = items.get(startPosition).sale
        val dayPriceTotal = items.get(startPosition).priceTotal

        item.month = itemMonth.toString()
        item.year = itemYear.toString()
        item.priceTotal = dayPriceTotal
        item.sale = daySale
        item.complete = dayComplete
        return item
    }

    /**
     * Runs on every onResume: it wires a fresh adapter to the list and starts the database load
     * that ends in setChartData and adapter.setItems.
     */
    private fun setupViews() {
        findViewById<RecyclerView>(R.id.monthlyCheckoutList).apply {
            isNestedScrollingEnabled = false
            isDrawingCacheEnabled = true
            // The adapter starts with dayModels (empty) and is filled later through setItems once
            // data arrives.
            this@MonthlyChartActivity.adapter = CheckoutMonthAdapter(
                dayModels,
                this@MonthlyChartActivity,
                this@MonthlyChartActivity
            )
            adapter = this@MonthlyChartActivity.adapter
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<LineChart>(R.id.checkoutChart).setNoDataTextColor(DimenUtils.getColorCompat(this@MonthlyChartActivity, R.color.colorPrimary))
        }

        // Reads employeeKey, which onCreate has set before the first onResume.
        getCheckoutSum(employeeKey)
    }

    /**
     * Opens the daily chart for one month with PlanType.ONE_MONTH; when no key was passed, it
     * falls back to the employee's key so the next screen still has one.
     */
    private fun openMonthCheckout(year: Int, month: Int) {
        if (selectedKey.isNullOrEmpty()) {
            selectedKey = employeeKey
        }
        LogUtils.log("MonthlyChartActivitiy : openMonthCheckoutActivity : mSelectedKey: $selectedKey")
        // go to checkout activity
        DailyChartActivityArgs(employee, PlanType.ONE_MONTH, year, month, selectedKey).start(this)
    }

    /**
     * Draws the month models, given newest first, as a filled line chart. It also computes the
     * average over the months that have revenue, writes the title, draws a dashed average line,
     * sizes the chart at 150 px per month and installs the tap handler that opens the marker
     * popup.
     */
    private fun setChartData(inputData: ArrayList<CheckoutDayModel>) {

        val values = ArrayList<Entry>()
        val monthLabels = HashMap<Int, String>()
        var xvalue = 0
        var thisMonth: String

        // oldest month first on the x axis
        for (i in inputData.reversed()) {
            // X values start at 1, not 0, so the oldest month is x = 1 and the newest is x = size;
            // getMonthCheckoutModel depends on this numbering.
            xvalue += 1
            values.add(Entry(xvalue.toFloat(), i.priceTotal.toFloat()))

            // Only January labels carry the year (for example "2.1" style year.month strings
            // become "<year>.1"), marking where each year starts along the axis.
            if (i.month.equals("1")) {
                thisMonth = "${i.year}.${i.month}"
            } else {
                thisMonth = i.month.toString()
            }
            monthLabels[xvalue] = thisMonth
        }

        val set1 = LineDataSet(values, "")

        // 그라데이션 채우기
        val drawable = getDrawable(R.drawable.color_gradient_chart)
        // Day theme colours; the night branch below replaces both and they feed both the line
        // colour and the gradient shader.
        var gradientColor1 = ContextCompat.getColor(this, R.color.bornPurple)
        var gradientColor2 = ContextCompat.getColor(this, R.color.minus_color)

        // In night mode the line and its highlight take the two night colours; otherwise the
        // highlight uses dividerColor.
        if (DimenUtils.getNightModeType(this.resources) == Configuration.UI_MODE_NIGHT_YES) {
            gradientColor1 = ContextCompat.getColor(this, R.color.eventColor06)
            gradientColor2 = ContextCompat.getColor(this, R.color.eventColor04)
        }

        set1.apply {
            lineWidth = 5f
            circleRadius = 6f
            setCircleColor(DimenUtils.getColorCompat(this@MonthlyChartActivity, R.color.colorAccent))
        }
        set1.apply {
            color = Color.parseColor("#FFC7BFEC")

            fillDrawable = drawable
            setDrawFilled(true)

            setDrawCircleHole(false)
            setDrawCircles(true)
            setDrawHorizontalHighlightIndicator(false)
            setDrawVerticalHighlightIndicator(true)

            // 그라디언트 색상층 변경.
            val night: Int = DimenUtils.getNightModeType(this@MonthlyChartActivity.resources)
            if (night == Configuration.UI_MODE_NIGHT_YES) {
                color = gradientColor1
                highLightColor = gradientColor2
            } else {
                highLightColor = DimenUtils.getColorCompat(this@MonthlyChartActivity, R.color.dividerColor)
            }
            // Curved (horizontal bezier) lines only when the extreme-animation setting is on;
            // otherwise the library's default mode is kept.
            if (SalonMainActivity.isExtremeAnimationOn(this@MonthlyChartActivity)) {
                mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            }
            setDrawValues(false)
        }

        val data = LineData(set1)

        // Setting data here replaces whatever the chart showed before, since this method runs on
        // every database change.
        val chart = findViewById<LineChart>(R.id.checkoutChart).apply {
            this.data = data
        }

        val night: Int = DimenUtils.getNightModeType(this@MonthlyChartActivity.resources)
        // In night mode the render paint gets a diagonal gradient over the chart's current width
        // and height, holding the first colour for the first 30% and the second colour from 70%
        // on.
        if (night == Configuration.UI_MODE_NIGHT_YES) {

            val paint = chart.renderer.paintRender
            val darkGradWidth = chart.width
            val darkGradHeight = chart.height

            LogUtils.log("setChartData() : getHeight:${chart.height} -> DP:$darkGradHeight")
            // A chart not yet laid out has width and height 0, which gives a zero-length gradient.
            paint.shader = LinearGradient(
                    0f, 0f, darkGradWidth.toFloat(), darkGradHeight.toFloat(),
                    intArrayOf(gradientColor1, gradientColor1, gradientColor2, gradientColor2),
                    floatArrayOf(0f, 0.3f, 0.7f, 1f),
                    Shader.TileMode.CLAMP
            )
        }

        val xAxis = chart.xAxis

        xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            textColor = Color.GRAY
            enableGridDashedLine(8f, 24f, 2f)
            // Asks for one label per month, not forced, so the library may skip some when space
            // runs short.
            setLabelCount(inputData.size, false)
            setDrawGridLines(false)
            setDrawAxisLine(false)
            // Moves the x-axis labels by 32 dp, converted to pixels for this device.
            xOffset = DimenUtils.dpToPx(32, this@MonthlyChartActivity).toFloat()
            valueFormatter = IndexedLabelFormatter(this@MonthlyChartActivity, monthLabels)
        }

        // Reset before the loops so a refresh with no revenue leaves the average as a plain sum of
        // zero.
        firstPaymentIndex = 0

        var sum = 0.0
        var max = 0.0

        // Because later matches overwrite earlier ones, this leaves the last, and so the oldest,
        // non-zero month in the newest-first list.
        for ((dayCount, item) in inputData.withIndex()) {
            if (item.priceTotal != 0.toDouble()) {
                firstPaymentDay = item
            }
        }

        // Sums every non-zero month, tracks the largest, and records the position of the oldest
        // paid month plus one. For example, totals [100, 0, 200, 0, ...] give sum 300 and
        // firstPaymentIndex 3.
        for ((dayCount, item) in inputData.withIndex()) {
            if (item.priceTotal != 0.toDouble()) {
                if (max <= item.priceTotal) {
                    max = item.priceTotal
                }
                sum += item.priceTotal
                if (item == firstPaymentDay) {
                    LogUtils.log("MonthChartActivity : " +
                            "결제가 발생한 첫 달 : ${item.year}-${item.month} -> #$dayCount")
                    // If two months compare equal to firstPaymentDay, the later one, which is
                    // older, sets the index last.
                    firstPaymentIndex = dayCount + 1
                }
            }
        }

        LogUtils.log("MonthChartActivity : " +
                "결제가 발생한 첫 달까지 개월 수 : #$firstPaymentIndex")


        // Averages across every month from the current one back to the first paid one, empty
        // months included: 300 / 3 = 100 in the example above. With no revenue at all the divisor
        // stays 0 and the average is the sum, 0.
        val avg = if (firstPaymentIndex != 0) sum / firstPaymentIndex else sum
        // Index 0 is the current month, so the title always shows this month's total next to the
        // average.
        val monthNum = inputData[0].month!!.toInt()
        updateChartTitle(inputData[0].priceTotal, monthNum, avg, firstPaymentIndex, true)

        val chartHeight = chart.height
        val top = 80
        val valueMax = max
        val chartTop = chartHeight - top - (chartHeight/valueMax * avg).toDouble()

        val yLAxis = chart.axisLeft
        val max2 = yLAxis.axisMaximum
        val min2 = yLAxis.axisMinimum

        LogUtils.log("MonthlyChartActivity : avg : $avg -> top : $chartTop : chartHeight : $chartTop ($chartHeight)")

        // average position in axis value units
        val chartYMax =
            avg.toFloat()
        // The limit line sits at the average in data units on the left axis; it is not a pixel
        // position.
        val average = LimitLine(
                chartYMax,
                getString(R.string.desc_Average_sales)
        ).apply {
            lineWidth = 1f
            textColor = ContextCompat.getColor(this@MonthlyChartActivity, R.color.secondaryTextColor)
            lineColor = ContextCompat.getColor(this@MonthlyChartActivity, R.color.secondaryTextColor)
        }

        average.enableDashedLine(10f, 10f, 0f)
        average.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        average.textSize = 10f
        average.yOffset = DimenUtils.dpToPx(8, this@MonthlyChartActivity).toFloat()

        // Clears the previous refresh's average line first; otherwise each data change would stack
        // another line.
        yLAxis.removeAllLimitLines()
        yLAxis.addLimitLine(average)
        yLAxis.setDrawAxisLine(false)
        //y-axis label 숨김.
        yLAxis.setDrawLabels(false)
        yLAxis.setDrawGridLines(false)
        yLAxis.setDrawZeroLine(false)

        chart.axisRight.setDrawAxisLine(false)
        //y-axis label 숨김.
        chart.axisRight.setDrawLabels(false)
        chart.axisRight.setDrawGridLines(false)

        val viewParamsVal: ViewGroup.LayoutParams = chart.layoutParams

        // Fixed at 150 px per month, so the chart grows past the screen and scrolls inside
        // checkoutChart_container; 37 months give 5550 px.
        viewParamsVal.width =  inputData.size * 150

        chart.apply {
            outlineProvider = ViewOutlineProvider.BOUNDS
            clipToOutline = true
        }

        chart.layoutParams = viewParamsVal

        chart.description.isEnabled = false
        chart.legend.isEnabled = false // 차트 중앙에 표시되는 그래프 정보.
        chart.isDoubleTapToZoomEnabled = false
        chart.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS

        chart.setDrawGridBackground(false)

        // A snapshot of the list for the tap handler, so later refreshes do not change which
        // months the current listener reads.
        val dataCopy = ArrayList<CheckoutDayModel>(inputData)

        val viewPortHandler = chart.viewPortHandler
        val chartLocation = IntArray(2)
        chart.getLocationOnScreen(chartLocation)
        val chartX = chart.measuredWidth
        val chartY = chart.measuredHeight
        var scrollY = 0

        // ScrollView 스크롤 감지를 위한 리스너
        val scrollView = findViewById<HorizontalScrollView>(R.id.checkoutChart_container)
        // Keeps the container's current horizontal scroll in scrollY, which the tap handler
        // subtracts to turn chart x into an on-screen x. A new listener is added on every call.
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            scrollY = scrollView.scrollX
        }

        // Only taps select points; dragging across the chart does not move the highlight.
        chart.isHighlightPerDragEnabled = false
        chart.isHighlightPerTapEnabled = true

        val bm = BitmapFactory.decodeResource(this.resources, R.drawable.ic_oval_pink)

        // Replaces the renderer so the highlighted point is drawn with the ic_oval_pink bitmap.
        chart.renderer = HighlightBitmapRenderer(chart,chart.animator,chart.viewPortHandler,bm)

        // On tap, the handler looks up the month, formats its title and totals, stores the
        // highlight's screen position, and then opens the marker popup there.
        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                LogUtils.log("MONTHLYCHARTACTIVITY: Value: " + e.y + ", xIndex: " + e.x
                        + ", DataSet index: " + h.dataSetIndex)
                // Entry x is 1-based from the oldest month; getMonthCheckoutModel turns it back
                // into a newest-first index.
                val item = getMonthCheckoutModel(e.x.toInt(), dataCopy)
                // Builds a "yyyy MMM" string for the first day of the month in the device locale,
                // parses it back with the same pattern, and hands the date to Clock for the
                // displayed text.
                val monthText = DateTime().withDate(item.year.toInt(), item.month!!.toInt(), 1)
                    .toString("yyyy MMM", Locale.getDefault())
                val formatter = SimpleDateFormat("yyyy MMM")
                val dateString = formatter.parse(monthText)

                val clock = Clock()
                val dateFormat = "yyyy MMM"
                val date2 = clock.formatDateWithPattern(
                    dateString,
                    dateFormat
                    )

                val complete = DimenUtils.formatCurrency(item.priceTotal)
                val purchase = getString(R.string.chart_Other_sales) + " " + item.sale
                val tooltipmsg = getString(R.string.title_Procedure_Revenue) + " " + item.complete + "\n" + purchase

                val chartLocation2: IntArray = IntArray(2)
                findViewById<LineChart>(R.id.checkoutChart).getLocationOnScreen(chartLocation2)

                // X is made relative to the visible part of the scrolling container; y is made
                // absolute by adding the chart's top on screen.
                highlightX = h.xPx - scrollY
                highlightY = h.yPx + chartLocation2[1]
                LogUtils.log("OnChartValueSelectedListener : h.drawX : " + h.drawX + " \th.drawY: " + h.drawY
                        + " \t scrollX: " + scrollY + " \t chartHandler.contentRect.top: "
                        + viewPortHandler.contentRect.top)
                LogUtils.log("OnChartValueSelectedListener : h.xPx : " + h.xPx + " \th.yPx: " + h.yPx
                        + " \t highlightX: " + highlightX + " \t highlightY: " + highlightY)

                // The arrow inside the shared popup gets a new click target on each tap, so it
                // always opens the most recently tapped month.
                val rightArrowButton = getMarkerView()!!.findViewById<View>(R.id.arrow_right) as ImageView
                rightArrowButton.apply {
                    DimenUtils.expandTouchArea(this, 400)
                    setSafeOnClickListener {
                        openMonthCheckout(item.year.toInt(), item.month!!.toInt())
                    }
                }

                // Must come after highlightX and highlightY are set, since showMarkerPopup reads
                // those fields, not its arguments, for placement.
                showMarkerPopup(getMarkerView()!!, date2, complete!!, tooltipmsg, this@MonthlyChartActivity, this@MonthlyChartActivity.window)

            }

            override fun onNothingSelected() {
                LogUtils.log("MONTHLYCHARTACTIVITY: nothing selected X is ")
            }
        })
        chart.invalidate()

    }

    /**
     * Removes each of the three database listeners whose reference and listener are both set. The
     * fields are not cleared afterwards, so repeated calls remove the same objects again.
     */
    private fun detachListeners() {

        // Only the checkout-sum pair is set in this class; the other two pairs are removed only if
        // they were set elsewhere.
        saleDataListener?.let { listener ->
            saleDataQuery?.let {
                it.removeEventListener(listener)
                LogUtils.log("MonthlyChartActivity : detachListeners() mSaleDataListener Detached")
            }
        }

        employeeEventListener?.let { listener ->
            employeeEventQuery?.let {
                it.removeEventListener(listener)
                LogUtils.log("MonthlyChartActivity : detachListeners() mEmployeeEventListener Detached")
            }
        }

        checkoutSumListener?.let { listener ->
            salesQuery?.let {
                it.removeEventListener(listener)
                LogUtils.log("MonthlyChartActivity : detachListeners() mCheckoutSumListener Detached")
            }
        }
        LogUtils.log("MonthlyChartActivity : detachListeners() ALL Detached")
    }

    /**
     * Starts the single live load: it drops any earlier listener, shows the loader and subscribes
     * to monthly sums for either the salon or the employee. It redraws on every change and also on
     * cancel.
     */
    private fun getCheckoutSum(employeeKey: String) {

        val sign =
            System.currentTimeMillis()
        LogUtils.log("PerformanceCheck : getCheckoutSum START : startTime : $sign ")

        //리스너 제거후 새로운 리스너 생성
        this@MonthlyChartActivity.detachListeners()
        // The loader is shown here and hidden by the listener callbacks, and again inside
        // updateRecyclerView.
        val loaderLayout = findViewById<ConstraintLayout>(R.id.loaderLayout)
        showLoader(loaderLayout)

        // The salon-wide reference uses the current account's key; every other case, including an
        // empty key, reads the employee's sums.
        if (!selectedKey.isNullOrEmpty() && selectedKey == "STAT_SALON_SELECTED") {
            salesQuery = DataService().salonMonthCheckoutSumsRef(App.currentAccount().key)
        } else {
            salesQuery = DataService().employeeMonthCheckoutSumsRef(this.employeeKey)
        }

        // Keeps this reference synced locally so a later subscription can be answered from the
        // local copy.
        salesQuery?.keepSynced(true)

        // addValueEventListener returns the listener, so the field holds exactly the object
        // detachListeners must later remove.
        checkoutSumListener = salesQuery?.addValueEventListener(object : ValueEventListener {
            // On cancel the screen still redraws from whatever sums are cached, leaving months
            // without data at zero.
            override fun onCancelled(p0: DatabaseError) {
                hideLoader(findViewById<ConstraintLayout>(R.id.loaderLayout))
                updateRecyclerView(checkoutSums)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Cleared before refilling so months removed on the server also disappear here.
                checkoutSums.clear()

                hideLoader(findViewById<ConstraintLayout>(R.id.loaderLayout))

                // An empty snapshot leaves the map empty, and updateRecyclerView then draws every
                // month as zero.
                if (dataSnapshot.childrenCount.toInt() == 0) {
                    LogUtils.log("getCheckoutSum : dataSnapshot.size = ${checkoutSums.size}")
                } else {
                    for (snapshot in dataSnapshot.children) {
                        val items = FireModelConverter.fromSnapshot(snapshot, CheckoutSum::class.java)!! as CheckoutSum?
                        val checkoutSumMonthLable = snapshot.key!!
                        LogUtils.log("MonthlyChartActivity : getCheckoutSum() : checkoutSumMonthLable : $checkoutSumMonthLable -> event_price : #${items?.event_checkout_count} ${items?.event_price} -> sale_price : #${items?.sale_checkout_count} ${items?.sale_checkout_price}")
                        // Each entry is keyed by the snapshot key, which updateRecyclerView
                        // expects as year followed by a two-digit month, for example "202403"
                        // style keys.
                        if (items != null) {
                            checkoutSums[checkoutSumMonthLable] = items
                        }
                    }
                }
                // Called for empty and filled snapshots alike, so the chart and list always track
                // the latest data.
                updateRecyclerView(checkoutSums)
            }
        })
    }

    /**
     * Returns the live map itself, which the next onDataChange clears and refills.
     */
    fun getCheckoutSums(): HashMap<String, CheckoutSum> {
        return checkoutSums
    }

    /**
     * Opens the shared marker popup near the tapped point and animates it from that point to a
     * position kept on screen. The text is filled in and a PopupAnimator shows it without the
     * option to cancel. Placement reads highlightX and highlightY; sourceView is not used for
     * position.
     */
    fun showMarkerPopup(
        sourceView: View,
        date: String,
        price: String,
        appointment: String,
        context: Context,
        window: Window
    ) {

        // get screen dimensions
        val displayMetrics = DisplayMetrics()
        val windowManager = window.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels

        val config = context.resources.configuration

        //initial location values for marker
        var markerX = highlightX
        val markerY = highlightY

        //마커 위치좌표는 화면왼쪽끝을 기준으로 계산되므로 실제 마커 위치에 체크아웃 다이얼로그를 띄우기위해
        //RTL(offset) =전환값 설정
        LogUtils.log("MyMarkerView : onChartClick $markerX, $markerY")
        // In right-to-left layouts the x starts as a negative offset from the right screen edge,
        // so translation runs from the mirrored side.
        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            markerX = -screenWidth + highlightX
        }

        // An unspecified measure gives the popup's natural size, which the placement and start
        // scale below depend on.
        dialog!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popupWidth = dialog!!.measuredWidth
        val popupHeight = dialog!!.measuredHeight

        val scaleX: Float = (144 / popupWidth).toFloat()
        val scaleY: Float = (144 / popupHeight).toFloat()

        // The popup is placed above and to the left of the point, its own size plus 60 px away.
        // For example, x 100 with width 400 gives -360, which the clamp below raises to 60.
        var finalMarkerX = markerX - popupWidth - 60f
        var finalMarkerY: Float = markerY - popupHeight - 60f

        // Right-to-left layouts simply centre the popup horizontally; left-to-right layouts keep
        // it at least 60 px from either screen edge.
        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            finalMarkerX = ((screenWidth - popupWidth) / 2).toFloat()
        } else {
            if (finalMarkerX < 60f) {
                finalMarkerX = 60f  //왼쪽 끝에서 60px 오른쪽으로 offset
            } else if (finalMarkerX + popupWidth > screenWidth - 60) {
                finalMarkerX = (screenWidth - 60 - popupWidth).toFloat()
            }
        }

        // Keeps the top at least 60 px from the screen top. Near the bottom, it lifts the popup by
        // twice its height plus 60 px.
        if (finalMarkerY < 60f) {
            finalMarkerY = 60f
        } else if (finalMarkerY + popupHeight > screenHeight - 60) {
            finalMarkerY = (screenHeight - 60 - popupHeight * 2).toFloat()
        }

        // Both axes start from the smaller start scale, so the popup grows evenly.
        val popupScale = Math.min(scaleY, scaleX)


        val scaleXAnim = ValueAnimator.ofFloat(popupScale, 1f)
        val scaleYAnim = ValueAnimator.ofFloat(popupScale, 1f)

        // 애니메이션 업데이트 리스너 설정
        scaleXAnim.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            getMarkerView()!!.scaleX = scale
            // The pivot follows whichever side of the tapped point the popup ends on, so it grows
            // away from that point.
            getMarkerView()!!.pivotX = if (finalMarkerX < markerX) 1f else 0f
        }

        scaleYAnim.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            getMarkerView()!!.scaleY = scale
            getMarkerView()!!.pivotY = if (finalMarkerY < markerY) 1f else 0f
        }

        // Translation moves the popup from the tapped point to its clamped spot, while alpha,
        // scale and elevation animate over the same 300 ms.
        val translationXAnim = ValueAnimator.ofFloat(markerX, finalMarkerX)
        val translationYAnim = ValueAnimator.ofFloat(markerY, finalMarkerY)

        translationXAnim.addUpdateListener { animation ->
            val x = animation.animatedValue as Float
            getMarkerView()!!.translationX = x
        }

        translationYAnim.addUpdateListener { animation ->
            val y = animation.animatedValue as Float
            getMarkerView()!!.translationY = y
        }

        // These animate the dialog field directly, while the others reach it through
        // getMarkerView; both return the same view.
        val alphaAnim = ObjectAnimator.ofFloat(dialog, "alpha", 0.0f, 1.0f)
        val elevationAnim = ObjectAnimator.ofFloat(dialog, "elevation", 0.0f, 64f)

        val animatorSet = AnimatorSet()

        animatorSet.apply {
            playTogether(translationXAnim, translationYAnim, alphaAnim, scaleXAnim, scaleYAnim, elevationAnim)
            interpolator = OvershootInterpolator(0.5f)
            duration = 300

        }.also {

            it.start()
        }


        dialog!!.findViewById<TextView>(R.id.date).text = date
        dialog!!.findViewById<TextView>(R.id.price).text = price
        dialog!!.findViewById<TextView>(R.id.complete).text = appointment

        TextStyler(null, null, dialog!!.findViewById<TextView>(R.id.date))
        TextStyler(null, null, dialog!!.findViewById<TextView>(R.id.complete))
        TextStyler(null, null, dialog!!.findViewById<TextView>(R.id.dailySaleButton))

        // In right-to-left layouts the popup animator starts from the raw highlight x rather than
        // the mirrored value.
        val anchorX = if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) highlightX else markerX

        // The cancel and swipe callbacks are empty, and with setCancelable(false) the popup closes
        // only through what PopupAnimator itself provides.
        val builder = PopupAnimator(context)
        builder.setView(dialog!!)
        builder.setStartPosition(anchorX, markerY, scaleX, scaleY)
        builder.setFlingVelocity(0.02f)
        builder.setOnCancelListener(object : ViewClickListener {
            override fun onClick(view: View) {
            }
        })
        builder.setOnSwipeDismissListener(object : ViewDirectionListener {
            override fun onSwipe(view: View, direction: SwipeDirection) {

            }
        })
        builder.setCancelable(false).show(context)
    }

    /**
     * Fills the header with this month's total, the month name, the average and a label with the
     * month count. When either amount is longer than 7 characters, both tickers shrink to 18 sp in
     * pixels so long amounts fit.
     */
    fun updateChartTitle(totalValue: Double, thisMonth: Int, averageValue: Double, numOfMonths: Int, isAnimate: Boolean) {

        val totalClean: String? = DimenUtils.formatCurrency(totalValue)
        val thisMonthName = Clock().getMonthName(thisMonth, null, true).toString()
        val averageClean: String? =  DimenUtils.formatCurrency(averageValue)
        val averageDesc: String = String.format(this.resources.getString(R.string.date_symbol_short_d_month), numOfMonths) + " " + getString(R.string.desc_Average)

        // Once shrunk, the tickers stay at that size for the rest of the activity, even if later
        // amounts are short.
        if (totalClean!!.length > 7 || averageClean!!.length > 7) {
            findViewById<TickerView>(R.id.price).apply {
                setTextSize(18f * this@MonthlyChartActivity.resources.displayMetrics.scaledDensity)
            }
            findViewById<TickerView>(R.id.avgPrice).apply {
                setTextSize(18f * this@MonthlyChartActivity.resources.displayMetrics.scaledDensity)
            }
        }

        findViewById<TickerView>(R.id.price).apply {
            text = totalClean
            this.typeface = this@MonthlyChartActivity.typeface
        }

        findViewById<TextView>(R.id.dateAndComplete).apply{
            text = thisMonthName
        }

        findViewById<TickerView>(R.id.avgPrice).apply {
            text = averageClean
            typeface = this@MonthlyChartActivity.typeface
        }


        findViewById<TextView>(R.id.avgPrice_desc).apply {
            text = averageDesc
        }

        // Both tickers start with a delay, 1000 ms for the total and 1400 ms for the average, so
        // they roll in one after the other; onCreate passes false to show its zero values at once.
        if (isAnimate) {
            findViewById<TickerView>(R.id.price).apply {
                animationDelay = 1000
                // Enable animations of number length changing (e.g. 9 -> 10).
                setAnimateMeasurementChange(true)
                animate()
            }

            findViewById<TickerView>(R.id.avgPrice).apply {
                animationDelay = 1400
                setAnimateMeasurementChange(true)
                animate()
            }

        }

        LogUtils.log("updateChartTitle : thisMonthName: $thisMonthName -> totalValue: $totalClean \t $averageDesc -> averageValue: $averageClean")
    }



    /**
     * Turns the month-keyed sums into one model per month, newest first, from the current month
     * back to the same month three years earlier. It then redraws the chart and list; it runs on
     * the UI thread.
     */
    fun updateRecyclerView(checkoutSumMap: HashMap<String, CheckoutSum>?) {

        // The worker thread does nothing but post the block to the UI thread, so all the work,
        // chart drawing included, happens there.
        Thread {
            runOnUiThread {

                val sign =
                    System.currentTimeMillis()
                LogUtils.log("PerformanceCheck : updateRecyclerView START : startTime : $sign ")

                checkoutSumMap?.toList()?.sortedByDescending { it.first }

                // Plus one day, at start of day, minus 1 ms gives back today's date.
                val startDate = org.joda.time.LocalDate().plusDays(1).toDateTimeAtStartOfDay().minusMillis(1).toLocalDate()
                val endDate = startDate.minusYears(3)
                LogUtils.log("updateRecyclerViewNew : startDay:" + startDate.toString() + " -> endDay:" + endDate.toString())

                val replacedDayModels: ArrayList<CheckoutDayModel> = ArrayList<CheckoutDayModel>()
                // The loop runs while the date is on or after the first day of the month three
                // years back. Stepping a month at a time from today therefore always gives 37
                // models, because the day of month never drops below 1.
                val lastDate = startDate.minusYears(3).withDayOfMonth(1)
                var currentdate: org.joda.time.LocalDate = startDate

                // one model per month, from the current month backwards
                while (currentdate.isAfter(lastDate) || currentdate.isEqual(lastDate)) {
                    LogUtils.log("TEST : $currentdate")
                    // Builds the lookup key as year plus a two-digit month, so March is "03" and
                    // matches keys of that form.
                    val tempYearMonth = currentdate.getYear().toString() + String.format(Locale.US, "%02d", currentdate.getMonthOfYear())

                    val newDayModel = CheckoutDayModel()
                    newDayModel.year = currentdate.getYear().toString()
                    newDayModel.month = currentdate.getMonthOfYear().toString()
                    LogUtils.log("updateRecyclerViewNew : tempYearMonth : ${newDayModel.year} / ${newDayModel.month} ")

                    // A month with a stored sum gets counts and prices added across events and
                    // sales, with a missing field counted as 0. A month without one gets zero
                    // totals.
                    if (checkoutSumMap != null && checkoutSumMap.containsKey(tempYearMonth)) {
                        val dayCheckoutSum = checkoutSumMap[tempYearMonth]
                        LogUtils.log("updateRecyclerViewNew : dayCheckoutSum : ${dayCheckoutSum?.key} -> ${dayCheckoutSum?.event_price}")

                        // Event and sale checkout counts together; a missing count counts as zero.
                        newDayModel.complete = (dayCheckoutSum?.event_checkout_count ?: 0) + (dayCheckoutSum?.sale_checkout_count ?: 0)
                        newDayModel.priceCheckouts = dayCheckoutSum?.event_checkout_price ?: 0.0
                        newDayModel.priceSales = dayCheckoutSum?.sale_checkout_price ?: 0.0
                        newDayModel.sale = dayCheckoutSum?.sale_checkout_count ?: 0
                        newDayModel.priceTotal = (dayCheckoutSum?.event_checkout_price ?: 0.0) + (dayCheckoutSum?.sale_checkout_price ?: 0.0)
                        newDayModel.uncheckout_event_price = dayCheckoutSum?.uncheckout_event_price ?: 0.0
                    } else {
                        LogUtils.log("updateRecyclerViewNew : dayCheckoutSum : tempYearMonth NOT $tempYearMonth")
                        newDayModel.complete = 0
                        newDayModel.priceCheckouts = 0.0
                        newDayModel.priceSales = 0.0
                        newDayModel.priceTotal = 0.0
                    }
                    // Each model gets empty item lists, since this screen only uses monthly
                    // totals.
                    newDayModel.wait = 0
                    newDayModel.eventItemInDayList = ArrayList()
                    newDayModel.saleItemInDayList = ArrayList()
                    replacedDayModels.add(newDayModel)
                    currentdate = currentdate.minusMonths(1)
                }

                LogUtils.log("updateRecyclerViewNew : after LOOP : daymodels.size : ${replacedDayModels.size}")

                replacedDayModels.toList().forEachIndexed { index, it ->
                    LogUtils.log("updateRecyclerViewNew : after LOOP : #$index : ${it.year}-${it.month}-${it.day} : ${it.priceTotal}")
                }

                // Hides the loader again, for calls that do not come from the database listener.
                if (this@MonthlyChartActivity.findViewById<ConstraintLayout>(R.id.loaderLayout) != null) {
                    hideLoader(this@MonthlyChartActivity.findViewById<ConstraintLayout>(R.id.loaderLayout))
                }

                // The chart is drawn before the adapter gets the same list, so both show the same
                // months.
                setChartData(replacedDayModels)
                LogUtils.log("PerformanceCheck : updateRecyclerView END : Performance Duration: ${(System.currentTimeMillis() - sign).toDouble() / 1000} sec")

                // The null check covers a call made before setupViews has created an adapter.
                adapter?.setItems(replacedDayModels)
                adapter?.notifyDataSetChanged()

                LogUtils.log("updateRecyclerView : dayModels:${replacedDayModels.size} -> flattedItems:${getFlattedItems().size}")
            }
        }.start()
    }

    /**
     * A list row click opens the same daily chart as the popup arrow, using the year and month the
     * adapter passes.
     */
    override fun onMonthItemClick(v: View, position: Int, mergedEvents: ArrayList<CheckoutMergedEventItem>, year: Int, month: Int) {
        openMonthCheckout(year, month)
    }

    /**
     * Prepares static parts: typeface, shared popup, toolbar, title and back button. It shows a
     * zeroed header for the current month and schedules the scroll to the newest month; data
     * loading starts later in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_chart)

        // The light typeface loads only on API 26 and above; below that the tickers get a null
        // typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            typeface = this@MonthlyChartActivity.resources.getFont(R.font.poppins_light)
        }

        DataService().getCurrentUser()!!

        // Inflated with no parent, so it is measured by hand in showMarkerPopup before being
        // placed.
        dialog = LayoutInflater.from(this).inflate(R.layout.popup_chart_marker, null)
        // toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar_month_checkout)
        DimenUtils.setLightStatusBar(toolbar)

        App.currentAccount().salon
        salonKey = App.currentAccount().key
        employee = args.employee
        employeeKey = employee.key ?: ""
        selectedKey = args.selectedKey
        LogUtils.log("MonthlyChartActivity : mEmployee:${employee.name} --> $employeeKey ::::mSelectedKey:$selectedKey")

        // The salon mode shows the salon's name; any other key shows the employee's name.
        if (!selectedKey.isNullOrEmpty() && selectedKey == "STAT_SALON_SELECTED") {
            findViewById<TextView>(R.id.sale_title_employee_name).apply {
                text = App.currentAccount().salon.name
            }
        } else {
            findViewById<TextView>(R.id.sale_title_employee_name).apply {
                text = employee.name
            }
        }

        TextStyler(null, FontWeight.BOLD, findViewById<TextView>(R.id.sale_title_employee_name))
        TextStyler(null, null, findViewById<TextView>(R.id.sale_title_date))

        findViewById<TextView>(R.id.sale_title_date).apply {
            text = getString(R.string.btn_Monthly_sales)
        }

        findViewById<ImageView>(R.id.backBtn).apply {
            DimenUtils.expandTouchArea(this, 400)
        }.setSafeOnClickListener {
            finish()
        }

        // Shows zeros for the current month with no animation until the first data arrives.
        val jodaDate = DateTime()
        val currentMonth = jodaDate.monthOfYear().get()
        updateChartTitle(0.toDouble(), currentMonth,
            0.toDouble(), 0, false)

        val chart = findViewById<LineChart>(R.id.checkoutChart)
        //  animation
        val layoutParams: ViewGroup.LayoutParams = chart.layoutParams
        val chartX = findViewById<HorizontalScrollView>(R.id.checkoutChart_container)

        // Reads the chart's layout width when the runnable runs, one second later, so if
        // setChartData has widened the chart by then, the 1.8 s eased scroll ends at the newest
        // month on the right.
        chartX.postDelayed({
            val scrollAnimator = ObjectAnimator.ofInt(findViewById<HorizontalScrollView>(R.id.checkoutChart_container), "scrollX", layoutParams.width)
            scrollAnimator.interpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
            scrollAnimator.duration = 1800L
            scrollAnimator.start()
        }, 1000L)


    }

    /**
     * Listeners are also removed on destroy, in case onPause did not run after the last attach.
     */
    override fun onDestroy() {
        super.onDestroy()
        this@MonthlyChartActivity.detachListeners()
    }

    /**
     * Pausing removes the database listener; onResume attaches a fresh one through setupViews.
     */
    override fun onPause() {
        super.onPause()
        this@MonthlyChartActivity.detachListeners()
    }

    /**
     * Each resume rebuilds the adapter and resubscribes, so data is reloaded every time the screen
     * returns.
     */
    override fun onResume() {
        super.onResume()

        setupViews()

        App.logScreen(ScreenName.income_monthly_trend, this, salonKey)

    }

    /**
     * Both helpers post the change to the view's queue, so a show followed by a hide takes effect
     * in call order.
     */
    fun hideLoader(view: View) {
        view.post {
            view.apply {
                visibility = View.GONE
            }
        }
    }

    fun showLoader(view: View) {
        view.post {
            view.apply {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns the view for an id, looking it up once and keeping it in viewCache. A null result is
     * stored too but is looked up again on the next call, because null is treated as not cached.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Returns the shared popup from onCreate, or the view last passed to setDialog.
     */
    fun getMarkerView(): View? = dialog
    fun setDialog(view: View) {
        dialog = view
    }
    fun getFlattedItems(): ArrayList<CheckoutItem> = flattedItems
}
