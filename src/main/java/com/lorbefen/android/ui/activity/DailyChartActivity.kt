/*
 * Shows a daily sales trend for one employee or for the salon. It reads the year, month, period
 * and selection key from the launching intent, subscribes to a Firebase checkout-sum query, and
 * turns the per-day sums into a newest-first list of day models that feed both a horizontally
 * scrolling line chart and a list adapter. Control runs onResume → reloadData → getSaleData, which
 * detaches old listeners and attaches a new one; onDataChange fills checkoutSums and calls
 * updateRecyclerView, which builds the day models and calls setChartData3. Tapping a chart point
 * stores the highlight's screen position in highlightX and markerOffsetY for showMarker, which
 * animates the single reusable dialog view into place. Listeners are removed in onPause and
 * onDestroy, so data is only live between onResume and onPause.
 */
package com.lorbefen.android.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.LayoutDirection
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutDurationViewModel
import com.lorbefen.android.model.CheckoutItem
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.model.CheckoutSum
import com.lorbefen.android.model.Employee
import com.lorbefen.android.ui.adapter.CheckoutDayAdapter
import com.lorbefen.android.utils.CheckoutDayActivityArgs
import com.lorbefen.android.utils.DailyChartActivityArgs
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.HighlightBitmapRenderer
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PlanType
import com.lorbefen.android.utils.SaleListActivityArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.clickWithDebounce
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.dpToPx
import com.lorbefen.android.utils.expandTouchArea
import com.lorbefen.android.utils.formatCurrency
import com.lorbefen.android.utils.getColorCompat
import com.lorbefen.android.utils.getNightModeType
import com.lorbefen.android.utils.setViewVisibilityAnimated
import com.lorbefen.android.widget.ViewDirectionListener
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.popup.PopupAnimator
import com.lorbefen.android.widget.ViewClickListener
import com.daasuu.ei.Ease
import com.daasuu.ei.EasingInterpolator
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_month_chart.*
import kotlinx.android.synthetic.main.popup_chart_marker_daily.view.*
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Screen activity that also acts as the list adapter's day-click listener, so list rows and chart
 * points both lead to the same day-checkout screen.
 */
class DailyChartActivity : BaseActivity(), CheckoutDayAdapter.CheckoutDayClickListener {
    /**
     * Selected year and month come from the intent in onCreate; they decide the query keys, the
     * day range and whether the header shows today's live total.
     */
    var selectedYear = 0
    var selectedMonth = 0
    /**
     * Only PlanType.ONE_MONTH changes behaviour: it anchors getSaleDateRange and the initial
     * subtitle to the selected month instead of today.
     */
    private var period: PlanType? = null
    /**
     * Day count of the current range; getSaleDateRange sets it first and updateRecyclerView
     * overwrites it with the span of the built day list.
     */
    var dayDuration = 0
    /**
     * Parsed once from the intent on first access, so later reads of args reuse the same parsed
     * values.
     */
    private val argsLazy by lazy { DailyChartActivityArgs.fromIntent(intent) }
    private val args: DailyChartActivityArgs get() = argsLazy
    /**
     * Ends up as the newest day in the plotted range whose total is non-zero; setChartData3 resets
     * it on each draw pass.
     */
    private var highlightDay = CheckoutDayModel()

    private var employee = Employee()
    private var employeeKey = ""
    private var salonKey = ""
    /**
     * Null or empty means the three-month employee view; "STAT_SALON_SELECTED" means the salon's
     * one-month view; any other value means the employee's one-month view.
     */
    private var selectedKey: String? = null
    /**
     * Built only in the two one-month cases of getSaleData and passed to the sale list screen; in
     * the three-month case it keeps whatever it held before.
     */
    private var durationModel: CheckoutDurationViewModel? = null
    private var adapter: CheckoutDayAdapter? = null

    /**
     * The query and listener are kept as a pair so detachListeners9 can remove exactly the
     * listener that getSaleData attached.
     */
    private var checkoutSumQuery: Query? = null
    private var checkoutSumListener: ValueEventListener? = null
    /**
     * Starts with one entry under an empty key, but onDataChange clears the map before filling it,
     * so that entry never reaches updateRecyclerView.
     */
    var checkoutSums = hashMapOf("" to CheckoutSum())

    private var dayModels = arrayListOf<CheckoutDayModel>()
    var flattenedItems = arrayListOf<CheckoutItem>()

    private var saleDataQuery: Query? = null
    private var saleDataListener: ValueEventListener? = null

    private var employeeEventQuery: Query? = null
    private var employeeEventListener: ValueEventListener? = null

    var dialog: View? = null
    /**
     * Stays 0 in this class, so getDateLabel always counts back from the first, that is the
     * newest, day model.
     */
    private var currentDayIndex = 0
    private var highlightIndex = 0
    /**
     * Screen coordinates of the tapped point, written by the chart selection listener and read by
     * showMarker to place and scale the marker.
     */
    var highlightX = 0f
    var markerOffsetY = 0f

    /**
     * Builds the axis label for a chart position by taking the date of inputData[nowDate] and
     * adding position days. For example, with 31 days and nowDate 0, entry i = 31 gives offset 0,
     * which is the newest day, and i = 1 gives -30, which is the oldest. A date that cannot be
     * built returns "error" instead of throwing.
     */
    private fun getDateLabel(nowDate: Int, position: Int, inputData: ArrayList<CheckoutDayModel>): String {
        val inputYear = inputData[nowDate].year.toInt()
        val inputMonth = (inputData[nowDate]?.month ?: "1").toInt()
        val inputDay = (inputData[nowDate]?.day ?: "1").toInt()
        var dateString = DateTime()
        try {
            dateString = DateTime().withDate(inputYear, inputMonth, inputDay).plusDays(position)
            return dateString.toString("MMM/d")
        } catch (e: Exception) {
            return "error"
        }
    }

    /**
     * Called from onResume; refetching always goes through getSaleData so the previous listener is
     * detached first.
     */
    private fun reloadData() {
        getSaleData(employeeKey)
    }

    /**
     * Only the day model, the employee and the selection key are passed on; the year, month and
     * day arguments are not forwarded, so the day model alone carries the date to the next screen.
     */
    private fun openMonthCheckout(year: Int, month: Int, day: Int, dayEvents: CheckoutDayModel) {
        LogUtils.logger.log("DailyChartActivity : openMonthCheckoutActivity : mSelectedKey:$selectedKey")
        val args = CheckoutDayActivityArgs(employee, dayEvents, selectedKey, null, null, null)
        args.launch(this)
    }

    /**
     * Draws the day list c, which is newest first as built by updateRecyclerView, as a line chart.
     * It plots entries oldest to newest at x = 1..size, labels each x with a date, computes the
     * total and average, adds an average limit line, sizes the chart width by day count and
     * installs the tap handler that fills and shows the marker. Both updateChartTitle and the
     * selection listener read c[0], so c must not be empty.
     */
    private fun setChartData3(c: ArrayList<CheckoutDayModel>) {
        val topTime = System.currentTimeMillis()
        LogUtils.logger.log("PerformanceCheck : setChartData START : startTime : $topTime ")
        LogUtils.logger.log("setChartData inputData.size : " + c.size + " ")
        // One entry per day at x = index + 1, so x counts from 1 and getMonthCheckout can map it
        // back with item.size - x.
        val values = ArrayList<Entry>()
        // Maps each x position to its label text; IndexedLabelFormatter reads it when drawing the
        // axis.
        val dateLabel = hashMapOf<Int, String>() // <Date Position, Date>

        // entries are plotted from the oldest day to the newest
        c.reversed().forEachIndexed { index, it ->
            val i = index + 1

            val valOneYear = it.priceTotal.toFloat()
            values.add(Entry(i.toFloat(), valOneYear))

            // Offset -c.size + i makes the last entry (i = size) land on the newest day, and each
            // step left moves one day back.
            val dateLabelText = getDateLabel(currentDayIndex, -c.size + i, c)
            dateLabel[i] = dateLabelText
            LogUtils.logger.log("DailyChartActivity : #$index -> $dateLabelText")

            // The loop runs oldest to newest, so the last non-zero day assigned here is the newest
            // day with sales.
            if (it.priceTotal != 0.0) {
                highlightDay = it
            }
        }

        // highlightIndex is reset and rebuilt below as a 1-based position in the newest-first
        // list; it is only written to the log.
        highlightIndex = 0
        var asumTopPrice = 0.0
        // Adds up only the non-zero day totals and tracks the largest one in asumTopPrice. For
        // example, totals 100, 0 and 200 give a sum of 300 and a top value of 200.
        val asumOfPrice: Double = c.foldIndexed(0.0) { innerIndex, acc, cat ->
            if (cat.priceTotal != 0.0) {

                if (asumTopPrice <= cat.priceTotal) {
                    asumTopPrice = cat.priceTotal
                }
                val newAcc = acc + cat.priceTotal

                // Compares each day with the newest non-zero day chosen above, giving its position
                // counted from the newest day.
                if (cat == highlightDay) {
                    LogUtils.logger.log("MonthChartActivity : 결제가 발생한 첫 달 : " + cat.year + "-" + cat.month + " -> #" + innerIndex)
                    highlightIndex = innerIndex + 1 // 첫번째 값이 0부터 시작 하므로
                }
                newAcc
            } else
                acc
        }

        // The drawable fills the area under the line because setDrawFilled is enabled below.
        val gradientColor = getDrawable(R.drawable.color_gradient_chart)

        var linesColor = ContextCompat.getColor(this, R.color.minus_color)
        var pointColor = ContextCompat.getColor(this, R.color.bornPurple)

        // Night mode swaps in darker line and highlight colours; the same check is repeated below
        // for the shader and the data-set colours.
        if (getNightModeType(resources) == Configuration.UI_MODE_NIGHT_YES) {
            linesColor = ContextCompat.getColor(this, R.color.eventColor06)
            pointColor = ContextCompat.getColor(this, R.color.eventColor04)
        }

        if (getNightModeType(resources) == Configuration.UI_MODE_NIGHT_YES) {
            val paint = checkoutChart.renderer.paintRender
            val sx = checkoutChart.width
            val sy = checkoutChart.height
            LogUtils.logger.log("setChartData() : getHeight:" + checkoutChart.height + " -> DP:" + sy)

            // Diagonal gradient across the chart's current size: the line colour holds up to 30%,
            // blends into the point colour by 70% and holds to the end. A chart that has not been
            // laid out yet has width and height 0.
            val gradientShader = LinearGradient(
                    0f, 0f,
                    sx.toFloat(), sy.toFloat(),
                    intArrayOf(linesColor, linesColor, pointColor, pointColor),
                    floatArrayOf(0f, 0.3f, 0.7f, 1f),
                    Shader.TileMode.CLAMP
            )

            paint.shader = gradientShader // applying shader to paint
        }

        // In night mode the line and highlight colours override the fixed lavender line set a few
        // lines above; in day mode the highlight uses the divider colour.
        val dataSet = LineDataSet(values, "").apply {
            lineWidth = 5f
            circleRadius = 6f
            setCircleColor(getColorCompat(R.color.colorAccent))
            color = Color.parseColor("#FFC7BFEC")
            fillDrawable = gradientColor
            setDrawFilled(true)
            setDrawValues(false) //숫자 개별표시
            setDrawCircles(true)
            setDrawHorizontalHighlightIndicator(false)
            setDrawVerticalHighlightIndicator(true)
            if (getNightModeType(resources) == Configuration.UI_MODE_NIGHT_YES) {
                color = linesColor
                highLightColor = pointColor
            } else
                highLightColor = getColorCompat(R.color.dividerColor)

            // Horizontal bezier smooths the line between points but keeps each point at its own x.
            mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            setDrawCircleHole(false)
        }

        val data = LineData(dataSet)
        checkoutChart.data = data

        //XAxis
        val xAxis: XAxis = checkoutChart.xAxis
        // One label per day is requested without forcing, and granularity 1 keeps labels on whole
        // x positions so every label key in dateLabel matches an entry.
        xAxis.setLabelCount(c.size, false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = ContextCompat.getColor(this, R.color.secondaryTextColor)
        xAxis.textSize = 11f
        xAxis.setDrawLabels(true)
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.isGranularityEnabled = true
        xAxis.granularity = 1f
        xAxis.valueFormatter = IndexedLabelFormatter(this, dateLabel)
        LogUtils.logger.log("MonthChartActivity : 결제가 발생한 첫 달까지 개월 수 : #$highlightIndex 전체 기간 수 : " + c.size)

        //value
        var avgPrice = asumOfPrice

        // The average divides the sum of non-zero days by every day in the range, zero days
        // included. For example, totals 100, 0 and 200 give 300 / 3 = 100.
        if (c.isNotEmpty() && c.size != 0) {
            avgPrice = asumOfPrice / c.size
        }

        // Builds "year-month-day" for the newest day; a null month or day falls back to 1 before
        // it is reformatted as a short header date.
        var asumThisMonth: String = c[0].year + "-" + (c[0].month ?: 1) + "-" + (c[0].day ?: 1)

        asumThisMonth = DateFormatter2().convertDateFormat(asumThisMonth, "yyyy-MM-dd", "MMM/d E")
        // The header total is the newest day's total, which is today's when the current month is
        // selected.
        updateChartTitle(c[0].priceTotal, asumThisMonth, avgPrice, c.size, true)

        //AXis
        val heightSize = (checkoutChart.height - 80).toDouble()
        // Computed only for logging; the limit line below uses the average value directly instead
        // of the view height.
        val top = heightSize - (checkoutChart.height.toDouble() / asumTopPrice * avgPrice)

        // The left axis carries the average limit line while its labels, axis line and grid are
        // hidden, so only the dashed average shows.
        val leftAxis = checkoutChart.axisLeft
        val bottomMin = leftAxis.axisMinimum
        val topMax = leftAxis.axisMaximum

        LogUtils.logger.log("MonthlyChartActivity : avg : " + avgPrice + " -> top : " + top + " : chartHeight : " + top + " (" + checkoutChart.height + ")")
        val yLabel = getString(R.string.desc_Average_sales)
        // the average line is placed at the average value
        val ll1 = LimitLine(avgPrice.toFloat(), yLabel)
        ll1.lineWidth = 1f
        ll1.textColor = ContextCompat.getColor(this, R.color.secondaryTextColor)
        ll1.lineColor = ContextCompat.getColor(this, R.color.secondaryTextColor)
        ll1.enableDashedLine(10f, 10f, 0f)
        ll1.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        ll1.textSize = 10f
        ll1.yOffset = dpToPx(4, this).toFloat()

        // ... remove any existing limit lines
        leftAxis.removeAllLimitLines()
        // Limit lines are cleared first so repeated data updates do not stack average lines.
        leftAxis.addLimitLine(ll1)

        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawAxisLine(false)
        leftAxis.setDrawZeroLine(false)

        val rightAxis = checkoutChart.axisRight
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawLabels(false)
        rightAxis.setDrawAxisLine(false)

        val lp: ViewGroup.LayoutParams = checkoutChart.layoutParams
        // The chart is given a fixed pixel width per day so it scrolls inside its container: 40dp
        // per day above 60 days, otherwise 50dp. For example, 31 days gives 1550dp and 92 days
        // gives 3680dp.
        lp.width = if (c.size > 60) dpToPx(40, this) * c.size else dpToPx(50, this) * c.size
        checkoutChart.outlineProvider = ViewOutlineProvider.BOUNDS
        checkoutChart.clipToOutline = true
        checkoutChart.layoutParams = lp

        checkoutChart.description.isEnabled = false
        checkoutChart.legend.isEnabled = false
        checkoutChart.isDoubleTapToZoomEnabled = false
        checkoutChart.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        checkoutChart.setDrawGridBackground(false)
        // The line draws in from left to right over three seconds each time data is set.
        checkoutChart.animateX(3000)

        var bList: ArrayList<CheckoutDayModel> = arrayListOf()
        // The selection listener reads days from this shallow copy of the list rather than from c.
        bList = c.clone() as ArrayList<CheckoutDayModel>

        val chartHandler = checkoutChart.viewPortHandler

        val locationChart = IntArray(2)
        // Position and size are read here before the tap handler; the handler takes a fresh screen
        // position when a point is tapped.
        checkoutChart.getLocationOnScreen(locationChart)
        val startX = locationChart[0]
        val startY = locationChart[1]

        val endX = checkoutChart.measuredWidth
        val endY = checkoutChart.measuredHeight

        var horizontalScrollX = 0
        // Tracks the container's horizontal scroll so tap coordinates, which are relative to the
        // wide chart, can be turned into on-screen x positions.
        val hScrollChangeListener = ViewTreeObserver.OnScrollChangedListener { horizontalScrollX = checkoutChart_container.scrollX }
        checkoutChart_container.viewTreeObserver.addOnScrollChangedListener(hScrollChangeListener)

        //하이라이트가 클릭 시에 작동하도록.
        checkoutChart.setHighlightPerDragEnabled(false) //드래그시에 표현하지 않으며.
        checkoutChart.setHighlightPerTapEnabled(true)

        val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_oval_pink)
        // The custom renderer draws the given bitmap at the highlighted point; it replaces the
        // chart's renderer each time this method runs.
        checkoutChart.renderer = HighlightBitmapRenderer(checkoutChart, checkoutChart.animator, checkoutChart.viewPortHandler, icon)

        // Handles a tap on a point: it finds the day for the tapped x, formats its date and
        // totals, predicts prices for unsettled events, records the marker anchor, rewires the
        // popup buttons for this day and shows the marker.
        checkoutChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                val v1 = e.data
                // The x value is the 1-based oldest-first position set when the entries were
                // built.
                val v2: Int = e.x.toInt()
                val element = getMonthCheckout(v2, bList)
                val c1 = c.size

                val yearIndex = element.year.toInt()
                val monthIndex = element.month!!.toInt()
                val dayIndex = element.day!!.toInt()

                // Formats the day in the device locale and parses it back with the same pattern,
                // so the date text passed on is the result of that round trip.
                val toDateStamp = DateTime().withDate(yearIndex, monthIndex, dayIndex).toString("yyyy MMM d (E)", Locale.getDefault())

                val tempDate = SimpleDateFormat("yyyy MMM d (E)").parse(toDateStamp)
                val reformatDate = DateFormatter2().formatDateWithPattern(tempDate, "yyyy MMM d (E)")
                val currencyPrice = formatCurrency(element.priceTotal)
                val complete = getString(R.string.title_Procedure_Revenue)
                val payment = getString(R.string.chart_Other_sales)
                val sale: String = "$payment ${element.sale}"
                val subtitle: String = "$complete ${element.complete}\n$sale"

                LogUtils.logger.log("MONTHLYCHARTACTIVITY: Value: ${e.y}, xIndex: ${e.x}, DataSet index: ${h.dataSetIndex}")

                // Only real events with no checkout key get a predicted price; the temporary event
                // and customer keys mark placeholder entries that are skipped.
                if (!element.eventItemInDayList.isNullOrEmpty()) {
                    element.eventItemInDayList.forEachIndexed { _, event ->
                        // events without a checkout that are not temporary placeholders get a predicted price
                        if (event.event.second.checkout_key.isNullOrEmpty() &&
                            (event.event.first != "tempEventKey") &&
                            (event.event.second.customer_key != "tempCustomerKey")) {
                            event.event.second.predictCheckoutPrice()
                        }
                    }
                }

                // The chart's current screen top is read at tap time so the marker's y follows the
                // chart if the page has scrolled vertically.
                val topPos = IntArray(2)
                checkoutChart.getLocationOnScreen(topPos)
                val startX = topPos[0]
                val startY = topPos[1]

                // Subtracts the container scroll from the chart-relative x, and adds the chart's
                // screen top to y, giving screen coordinates for showMarker.
                val xPx = h.xPx - horizontalScrollX
                val yPx = h.yPx + startY
                highlightX = xPx
                markerOffsetY = yPx

                LogUtils.logger.log("OnChartValueSelectedListener : h.drawX : " + h.drawX + " \th.drawY: " + h.drawY + " \t scrollX: " + horizontalScrollX + " \t chartHandler.contentRect.top: " + chartHandler.contentRect.top)
                LogUtils.logger.log("OnChartValueSelectedListener : h.xPx : " + h.xPx + " \th.yPx: " + h.yPx + " \t highlightX: $highlightX \t highlightY: $markerOffsetY")

                // Every view is looked up on the one dialog inflated in onCreate, so each tap
                // overwrites the previous day's content and click handlers.
                val detailButton = dialog!!.findViewById<View>(R.id.detail_layout) as LinearLayout
                val saleButton = dialog!!.findViewById<View>(R.id.detail_layout_sale) as ConstraintLayout
                val notCheckoutPrice = dialog!!.findViewById<View>(R.id.notCheckoutPrice) as TextView // 정산전 매출 금액
                val notCheckoutNumber = dialog!!.findViewById<View>(R.id.notCheckoutNumber) as TextView // 정산전 매출 건수
                val listButton = dialog!!.findViewById<View>(R.id.dailySaleButton) as TextView

                // A non-zero unsettled amount shows its price and relabels the list button;
                // otherwise the fields are blanked so no value from an earlier tap stays visible.
                if (element.uncheckout_event_price != null && element.uncheckout_event_price != 0.0) {
                    notCheckoutPrice.visibility = View.VISIBLE
                    notCheckoutNumber.visibility = View.GONE

                    element.uncheckout_event_price?.let {
                        notCheckoutPrice.text = formatCurrency(it)
                    }
                    listButton.text = getString(R.string.title_Wating_checkouts)
                } else {
                    notCheckoutPrice.visibility = View.GONE
                    notCheckoutNumber.visibility = View.GONE

                    notCheckoutPrice.text = ""
                    notCheckoutNumber.text = ""
                    listButton.text = getString(R.string.title_Procedure_Revenue)
                }

                // The handler is set again on each tap and captures the current element, so it
                // always opens the day last tapped.
                detailButton.clickWithDebounce {
                    val year = element.year.toInt()
                    val month = element.month!!.toInt()
                    val day = element.day!!.toInt()
                    openMonthCheckout(year, month, day, element)
                }

                // Opens the sale list for the tapped day together with durationModel, which only
                // the one-month cases fill in.
                saleButton.clickWithDebounce {
                    LogUtils.logger.log("DailyChartActivity : saleButton : mCheckoutDurationModel : mSelectedKey: " + selectedKey + " -> selected_key:" + durationModel?.selected_key + " employee:" + durationModel?.employee?.name)
                    SaleListActivityArgs(
                            mDayModel = element,
                            mCheckoutDurationModel = durationModel
                    ).launch(this@DailyChartActivity)
                }

                // The price comes from formatCurrency and is asserted non-null here, so a null
                // result would throw at this point.
                showMarker(
                        sourceView = dialog!!,
                        date = reformatDate,
                        price = currencyPrice!!,
                        subTitle = subtitle,
                        context = this@DailyChartActivity,
                        window = window
                )
            }

            override fun onNothingSelected() {
                LogUtils.logger.log("MONTHLYCHARTACTIVITY: nothing selected X is ")
            }
        })

        checkoutChart.invalidate()

        LogUtils.logger.log("PerformanceCheck : setChartData END : Performance Duration: " + (System.currentTimeMillis() - topTime).toDouble().div(1000) + " sec")
    }

    /**
     * Fills the header with the total and the average over numOfDuration days. The live total and
     * date show only when the selected year and month are the current ones; otherwise the today
     * block is hidden and the average block takes the full width. Passing isAnimate true starts
     * the number animations.
     */
    private fun updateChartTitle(totalValue: Double, thisMonth: String, averageValue: Double, numOfDuration: Int, isAnimate: Boolean) {
        val totalValueStr = formatCurrency(totalValue)
        val averageValueStr = formatCurrency(averageValue)
        // numOfDuration goes into the localized day-count string, so the zero-day call in onCreate
        // shows the zero form until data arrives.
        val desc = String.format(resources.getString(R.string.date_symbol_short_d_day), numOfDuration)
        val averageDesc = "$desc ${getString(R.string.desc_Average)}"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.avgPrice.typeface = resources.getFont(R.font.poppins_light)
        }
        avgPrice.text = averageValueStr
        avgPrice_desc.text = averageDesc

        if (selectedYear == DateTime.now().year && selectedMonth == DateTime.now().monthOfYear) {
            //해당 월 실시간 합계 표시 위해 사용됨.
            price.text = totalValueStr
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.price.typeface = resources.getFont(R.font.poppins_light)
            }
            dateAndComplete.text = thisMonth

            // Totals or averages longer than seven characters get a smaller size on both values so
            // they stay side by side.
            if (totalValueStr!!.length > 7 || averageValueStr!!.length > 7) {
                this.price.setTextSize(resources.displayMetrics.scaledDensity * 18f)
                this.avgPrice.setTextSize(resources.displayMetrics.scaledDensity * 18f)
            }
        } else {
            // The replacement layout params give the average block weight 1 and full width once
            // the today block is gone.
            price_today_container.visibility = View.GONE

            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f
            )

            price_average_container.layoutParams = params
        }

        // The average starts 400ms after the total, so the two numbers animate one after the
        // other.
        if (isAnimate) {
            price.setAnimationDelay(1000L)
            price.setAnimateMeasurementChange(true)
            price.animate()
            avgPrice.setAnimationDelay(1400L)
            avgPrice.setAnimateMeasurementChange(true)
            avgPrice.animate()
        }

        LogUtils.logger.log("updateChartTitle : thisMonthName: $thisMonth -> totalValue: $totalValueStr \t $averageDesc -> averageValue: $averageValueStr")
    }

    /**
     * Works out the sale period in epoch seconds and stores its length in dayDuration. By default
     * it runs from the start of the day 41 days ago to the start of tomorrow. For ONE_MONTH it
     * runs from the first of the selected month to one second before tomorrow (current month) or
     * one second before the next month starts (past month). The pair returned is (end, start), so
     * callers swap it.
     */
    private fun getSaleDateRange(): Pair<Double, Double> {
        // Times are truncated to the start of the day so the range boundaries do not depend on the
        // time of the call.
        val start = DateTime().withTimeAtStartOfDay()
        var lastTimeOfThisMonth = start
            .plusDays(1).withTimeAtStartOfDay()

        val from: Double
        val to: Double
        var lastYearFrom = start
            .minusDays(41)
            .withTimeAtStartOfDay()

        // Outside ONE_MONTH the end stays exactly at tomorrow's start with no one-second trim.
        if (period == PlanType.ONE_MONTH) {
            lastYearFrom = DateTime().withDate(selectedYear, selectedMonth, 1).withTimeAtStartOfDay()
            if (selectedYear == DateTime.now().year && selectedMonth == DateTime.now().monthOfYear) {
                // the selected month is the current month: keep tomorrow's start as the end
            } else {
                // For a past month the end is moved to the first of the following month, which the
                // next line turns into the month's last second.
                lastTimeOfThisMonth = lastYearFrom.plusMonths(1)
            }
            lastTimeOfThisMonth = lastTimeOfThisMonth.minusSeconds(1)
        }

        // Millisecond instants are divided by 1000 as Long before the conversion, so any fraction
        // of a second is dropped.
        to = (lastTimeOfThisMonth.millis / 1000).toDouble()
        from = (lastYearFrom.millis / 1000).toDouble()

        // The day count comes from DateFormatter2 with the end date first and is reduced by one.
        dayDuration = DateFormatter2().getDaysBetween(lastTimeOfThisMonth, lastYearFrom) - 1

        LogUtils.logger.log("calculateBeginEndAtJoda() : " + DateFormatter2().toCalendar(to).time + "-> " + DateFormatter2().toCalendar(from).time + " : " + dayDuration + " Days")

        // The end comes first in the pair; getSaleData builds startEndTimeStampPair as (second,
        // first) to get start then end.
        return Pair(to, from)
    }

    /**
     * Removes each listener that is paired with a query; pairs that were never set are skipped.
     * getSaleData calls this before attaching, and onPause and onDestroy call it so no callback
     * arrives while the screen is hidden.
     */
    private fun detachListeners9() {
        if (checkoutSumListener != null && checkoutSumQuery != null) {
            checkoutSumQuery?.removeEventListener(checkoutSumListener!!)
            LogUtils.logger.log("DailyChartActivity : detachListeners() mCheckoutSumListener Detached")
        }
        if (saleDataListener != null && saleDataQuery != null) {
            saleDataQuery?.removeEventListener(saleDataListener!!)
            LogUtils.logger.log("DailyChartActivity : detachListeners() mSaleDataListener Detached")
        }
        if (employeeEventListener != null && employeeEventQuery != null) {
            employeeEventQuery?.removeEventListener(employeeEventListener!!)
            LogUtils.logger.log("DailyChartActivity : detachListeners() mEmployeeEventListener Detached")
        }
        LogUtils.logger.log("DailyChartActivity : detachListeners() ALL Detached")
    }

    /**
     * Builds the checkout-sum query for the current selection, shows the loader and attaches a
     * value listener. Each data change rebuilds checkoutSums from the snapshot and passes it to
     * updateRecyclerView. The employeeKey parameter is not used; the queries read the field of the
     * same name.
     */
    private fun getSaleData(employeeKey: String) {
        val topTime = System.currentTimeMillis()
        LogUtils.logger.log("PerformanceCheck : getSaleData START : startTime : $topTime mSelectedKey : $selectedKey ")

        // Detaching first keeps repeated onResume calls from stacking several live listeners on
        // the same data.
        detachListeners9()
        setViewVisibilityAnimated(loaderLayout, true, false)

        // Month keys are "yyyyMM" with a zero-padded month, matching the month nodes the employee
        // sums are stored under.
        val endKey = String.format("%02d", selectedMonth)
        val secondEndKey = selectedYear.toString() + endKey
        // The start key ends up two months before the selected month, wrapping into the previous
        // year. For example, month 5 gives startMonth 4 and key "03"; month 2 gives startMonth 1,
        // which wraps to 13 in the prior year and gives key "12"; month 1 gives key "11" of the
        // prior year.
        var startYear = selectedYear
        var startMonth = selectedMonth - 1
        if (startMonth - 1 < 1) {
            startMonth += 12
            startYear -= 1
        }
        val startKey = String.format("%02d", startMonth - 1)

        val startYearMonth = startYear.toString() + startKey

        // With no selection key the query spans the three month nodes from startYearMonth to the
        // selected month by key order; the other two cases read a single month.
        if (selectedKey.isNullOrEmpty()) {
            LogUtils.logger.log("DailyChartActivity : getCheckoutSum() : CASE 1 Employee 3Month : $startYearMonth -> $secondEndKey")
            checkoutSumQuery = DataService().getEmployeeCheckoutSumRef(this.employeeKey)?.orderByKey()?.startAt(startYearMonth)?.endAt(secondEndKey)
        } else {
            // Salon case: the query reads revenue for the selected month under the salon key, and
            // the model is given the selected period in seconds.
            if (!selectedKey.isNullOrEmpty() && selectedKey == "STAT_SALON_SELECTED") {
                LogUtils.logger.log("DailyChartActivity : getCheckoutSum() : CASE 2 Salon 1Month : $secondEndKey")
                checkoutSumQuery = DataService().getRevenueByDate(App.salonData.key, secondEndKey)
                durationModel = CheckoutDurationViewModel()
                durationModel!!.selected_key = selectedKey!!
                // getSaleDateRange runs twice here; the pair is (start, end) because its result is
                // returned as (end, start).
                durationModel!!.startEndTimeStampPair = Pair(getSaleDateRange().second, getSaleDateRange().first)
            } else {
                LogUtils.logger.log("DailyChartActivity : getCheckoutSum() : CASE 3 Employee 1Month : $secondEndKey")
                checkoutSumQuery = DataService().getEmployeeCheckoutSum(this.employeeKey, secondEndKey)
                durationModel = CheckoutDurationViewModel()
                durationModel!!.selected_key = selectedKey!!
                durationModel!!.employee = employee
                durationModel!!.startEndTimeStampPair = Pair(getSaleDateRange().second, getSaleDateRange().first)
            }

            // The week field is cleared so the model describes a date range rather than a week.
            durationModel!!.yearMonthWeek = null
        }

        // keepSynced keeps this query's location cached and updated locally while the app runs.
        checkoutSumQuery?.keepSynced(true)
        // The listener fires once with the current data and again on every change, and each call
        // rebuilds the whole chart and list.
        checkoutSumListener = checkoutSumQuery?.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The map is cleared so days removed on the server do not survive from an earlier
                // snapshot.
                checkoutSums.clear()

                if (dataSnapshot.childrenCount.toInt() == 0) {
                    LogUtils.logger.log("getCheckoutSum : dataSnapshot.size = " + checkoutSums.size)
                } else {
                    // In the three-month case each child is a month node whose day entries are
                    // stored as month key plus day key, for example "yyyyMM" + "d5"; in the
                    // one-month cases each child is one day stored under its own key, such as
                    // "d5".
                    for (snapshot in dataSnapshot.children) {
                        if (selectedKey.isNullOrEmpty()) {
                            // month node holding the daily sums, keyed "d<day>"
                            val map = snapshot.getValue(object : GenericTypeIndicator<HashMap<String, CheckoutSum>>() {})
                            val mapKey = snapshot.key!!
                            map?.toList()?.forEachIndexed { _, (key, value) ->
                                val checkoutSumDateLabel = mapKey + key
                                LogUtils.logger.log("getCheckoutSum : $mapKey / $key :: ${value.event_checkout_price}")
                                checkoutSums[checkoutSumDateLabel] = value
                            }
                        } else {
                            // One-month children are converted one by one; a child that cannot be
                            // converted is left out of the map.
                            val checkoutSum = FireModelConverter.fromSnapshot(snapshot, CheckoutSum::class.java)
                            val checkoutSumDateLabel = snapshot.key!!
                            LogUtils.logger.log("DailyChartActivity : getCheckoutSum() : checkoutSumMonthLable : $checkoutSumDateLabel -> ${checkoutSum?.event_price}")
                            if (checkoutSum != null)
                                checkoutSums[checkoutSumDateLabel] = checkoutSum
                        }
                    }
                }

                // The listener calls this even for an empty snapshot, so the chart and list are
                // still rebuilt with zero-filled days.
                updateRecyclerView(checkoutSums)
            }

            // Cancellation is not handled; the loader stays as last set and the old data stays on
            // screen.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

    /**
     * Returns a copy of the day at chart position cat from the newest-first list. Because
     * positions count from the oldest day, the index is item.size - cat. For example, with 30
     * days, position 1 maps to index 29, the oldest day, and position 30 maps to index 0, the
     * newest. The copy gets a new event list holding the same event items.
     */
    private fun getMonthCheckout(cat: Int, item: ArrayList<CheckoutDayModel>): CheckoutDayModel {

        val results = CheckoutDayModel()

        val CheckoutDay = ArrayList<CheckoutMergedEventItem>()

        // chart positions count from the oldest day, the list starts with the newest
        val index = item.size - cat
        // These conversions parse the fields without keeping the results; they throw on a
        // non-numeric year, or on a null or non-numeric month, before any copying happens.
        item[index].year.toInt()
        item[index].month!!.toInt()
        val checkoutDay = item[index].day!!.toInt()

        LogUtils.logger.log("getMonthCheckout : -> position: $cat / item.size: " + item.size)

        val checkoutMonth = item[index].month!!.toInt()
        val checkoutYear = item[index].year.toInt()
        val complete = item[index].complete
        val sale = item[index].sale
        val totalPrice = item[index].priceTotal

        // The events are copied into a new list, so the returned model does not share its list
        // object with the chart's day model.
        item[index].eventItemInDayList.forEachIndexed { _, b ->
            CheckoutDay.add(b)
        }
        hashMapOf("" to CheckoutDay)

        // Month and day are stored back as parsed integers, so any leading zeros in the source
        // strings are dropped.
        results.month = checkoutMonth.toString()
        results.year = checkoutYear.toString()
        results.day = checkoutDay.toString()
        results.priceTotal = totalPrice
        results.sale = sale
        results.complete = complete

        results.eventItemInDayList = CheckoutDay
        results.uncheckout_event_price = item[index].uncheckout_event_price

        return results
    }

    /**
     * Places and animates the reusable marker view next to the tapped point, then shows it through
     * PopupAnimator. It reads highlightX and markerOffsetY set by the selection listener, keeps
     * the marker at least 60px inside the screen edges, and grows it from the side facing the
     * point.
     */
    fun showMarker(
            sourceView: View,
            date: String,
            price: String,
            subTitle: String,
            context: Context,
            window: Window
    ) {
        // Get window manager to be able to find out the window size.
        val metrics = DisplayMetrics()
        // Display metrics give the full screen size in pixels, which the clamping below uses as
        // its bounds.
        val wm: WindowManager = window.windowManager
        wm.defaultDisplay.getMetrics(metrics)

        val screenWidth: Int = metrics.widthPixels // 기기의 가로(width) 길이 (px)
        val screenHeight: Int = metrics.heightPixels // 기기의 세로(height) 길이 (px)

        val configuration = context.resources.configuration

        // Working copies, so the RTL shift below does not change the stored highlightX.
        var highlightX2 = highlightX
        val markerOffsetY2 = markerOffsetY

        LogUtils.logger.log("MyMarkerView : onChartClick $highlightX2, $markerOffsetY2")

        val layoutDirection = configuration.layoutDirection
        // In right-to-left layouts the x anchor is shifted left by one screen width.
        if (layoutDirection == LayoutDirection.RTL) {
            highlightX2 += -screenWidth
        }

        val WIDTH: Int = 144
        val HEIGHT: Int = 144

        // Measuring with zero specs, which are UNSPECIFIED, gives the marker's natural size before
        // it is laid out.
        dialog!!.measure(0, 0)
        val sourceViewWidth = dialog!!.measuredWidth
        val sourceViewHeight = dialog!!.measuredHeight

        // window 센터 정중앙
        val sw_n: Int = (screenWidth - sourceViewWidth) / 2
        val sh_n: Int = (screenHeight - sourceViewHeight) / 2

        // Integer division happens before toFloat, so the start scale is 0 whenever the marker is
        // wider or taller than 144px. For example, a 300px width gives 144 / 300 = 0, and the
        // marker grows from 0 to full size.
        val scaleX: Float = (WIDTH / sourceViewWidth).toFloat()
        val scaleY: Float = (HEIGHT / sourceViewHeight).toFloat()

        val segmentSize = 60 // 화면 가장자리와 마커 사이 여백

        // The marker goes to the left of the point with a 60px gap, then is clamped to [60,
        // screenWidth - 60 - width]. For example, on a 1080px screen with a 400px marker, a point
        // at 300 gives -160, which is raised to 60; a point at 1000 gives 540, which fits.
        var startX: Float = highlightX2 - sourceViewWidth - segmentSize

        // In RTL the x position is fixed from the screen and marker widths, whatever the tapped
        // point.
        if (layoutDirection == LayoutDirection.RTL) {
            startX = ((-screenWidth + sourceViewWidth) / 2).toFloat()
        } else if (startX < segmentSize) {
            startX = segmentSize.toFloat()
        } else if (startX + sourceViewWidth > screenWidth - segmentSize) {
            startX = (screenWidth - segmentSize - sourceViewWidth).toFloat()
        }

        // Above the point with a 60px gap, but never closer than 60px to the top; near the bottom
        // it is pulled up by twice the marker height.
        var startY: Float = markerOffsetY2 - sourceViewHeight - (segmentSize)
        if (startY < segmentSize) {
            startY = segmentSize.toFloat()
        } else if (startY + sourceViewHeight > screenHeight - segmentSize) {
            startY = (screenHeight - segmentSize - sourceViewHeight * 2).toFloat()
        }

        // Both axes start from the smaller of the two start scales so the marker keeps its
        // proportions while it grows.
        val ratio = Math.min(scaleY, scaleX)

        val sx = ValueAnimator.ofFloat(ratio, 1f)
        val sy = ValueAnimator.ofFloat(ratio, 1f)

        // The pivot is on the edge nearest the tapped point, so the marker appears to grow out of
        // it: the right edge when the marker sits left of the point, the left edge otherwise.
        sx.addUpdateListener { animator ->
            val scaleValue = animator.animatedValue as Float
            dialog!!.scaleX = scaleValue
            dialog!!.pivotX = if (startX < highlightX2) dialog!!.width.toFloat() else 0f
        }
        sy.addUpdateListener { animator ->
            val scaleValue = animator.animatedValue as Float
            dialog!!.scaleY = scaleValue
            dialog!!.pivotY = if (startY < markerOffsetY2) dialog!!.height.toFloat() else 0f
        }

        // Translation runs from the tapped point to the clamped target, so the marker slides out
        // from the point it describes.
        val x: ValueAnimator = ValueAnimator.ofFloat(highlightX2, startX)
        val y: ValueAnimator = ValueAnimator.ofFloat(markerOffsetY2, startY)
        x.addUpdateListener { animator ->
            val xValue = animator.animatedValue as Float
            dialog!!.translationX = xValue
        }
        y.addUpdateListener { animator ->
            val yValue = animator.animatedValue as Float
            dialog!!.translationY = yValue
        }

        // Fade-in and elevation run together with the move and scale in one 300ms set; the mild
        // overshoot lets the marker settle slightly past its target.
        val alpha: ObjectAnimator = ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)
        val elevation: ObjectAnimator = ObjectAnimator.ofFloat(dialog, "elevation", 0f, 64f)

        val set = AnimatorSet()
        set.playTogether(x, y, alpha, sx, sy, elevation)
        set.interpolator = OvershootInterpolator(0.5f)
        set.duration = 300L
        set.start()

        // The texts are set after the animation starts, on the same UI pass, so the marker appears
        // with the new values.
        dialog!!.date.text = date
        dialog!!.price.text = price
        dialog!!.complete.text = subTitle

        // The price uses the number weight; the other texts get the default styling.
        TextStyler(null, FontWeight.NUMBER, dialog!!.price)
        TextStyler(null, null, dialog!!.date)
        TextStyler(null, null, dialog!!.complete)
        TextStyler(null, null, dialog!!.dailySaleButton)
        TextStyler(null, null, dialog!!.dailySaleButton_sale)

        // For RTL the unshifted highlightX is passed as the popup's start position, otherwise the
        // working x is used.
        val newRotation: Float = if (layoutDirection == LayoutDirection.RTL) highlightX else highlightX2
        val popupAnimator = PopupAnimator(context)
        popupAnimator.setView(dialog!!)
        popupAnimator.setStartPosition(newRotation, markerOffsetY2, scaleX, scaleY)
        popupAnimator.setFlingVelocity(0.02f)
        popupAnimator.setOnCancelListener(object : ViewClickListener {
            override fun onClick(view: View) {
            }
        })
        popupAnimator.setOnSwipeDismissListener(object : ViewDirectionListener {
            override fun onSwipe(view: View, direction: SwipeDirection) {
            }
        })
        // The popup is not cancelable, and its cancel and swipe callbacks do nothing.
        popupAnimator.setCancelable(false).show(context)
    }

    /**
     * Builds one CheckoutDayModel per day, newest first, from the checkout-sum map i, then redraws
     * the chart and refreshes the adapter. The range ends today for the current month, or on the
     * last day of a past month, and starts on the first of that month, or two months earlier when
     * no selection key is set. Days with no sum get zero totals.
     */
    fun updateRecyclerView(i: HashMap<String, CheckoutSum>?) {
        // The whole body is posted to the UI thread with runOnUiThread, which view and adapter
        // updates need.
        Thread(Runnable {
            runOnUiThread {
                val topTime = System.currentTimeMillis()
                LogUtils.logger.log("PerformanceCheck : updateRecyclerView START : startTime : $topTime : mSelectedKey:$selectedKey ")

                i?.toList()?.sortedByDescending { it.first }

                // The end date is worked out first, because the start date and every day key are
                // derived from it.
                val m = LocalDate()

                val eventKey = String.format("%02d", m.monthOfYear)
                val endKey = m.year.toString() + eventKey

                val now = LocalDate()

                // last day to show: today for the current month, otherwise the last day of the selected month
                val receivedDate = if (selectedYear == m.year && selectedMonth == m.monthOfYear) {
                    // Start of tomorrow minus one minute falls on today, so the current month ends
                    // today.
                    LocalDate().plusDays(1).toDateTimeAtStartOfDay().minusMinutes(1).toLocalDate()
                } else {
                    LocalDate().withYear(selectedYear).withMonthOfYear(selectedMonth).withDayOfMonth(1).plusMonths(1).toDateTimeAtStartOfDay().minusMinutes(1).toLocalDate()
                }

                // The three-month view starts on the first of the month two months before the end
                // date; the one-month views start on the first of the end date's month.
                val startToDay: LocalDate = if (selectedKey.isNullOrEmpty()) {
                    receivedDate.minusMonths(2).withDayOfMonth(1).toDateTimeAtStartOfDay().toLocalDate()
                } else {
                    receivedDate.withDayOfMonth(1).toDateTimeAtStartOfDay().toLocalDate()
                }

                // dayDuration is the gap in days, one less than the number of models built. For
                // example, a 30-day past month gives 29 here and 30 models.
                val daysCom = Days.daysBetween(startToDay, receivedDate)
                dayDuration = daysCom.days
                LogUtils.logger.log("updateRecyclerViewNew : startDay:" + receivedDate.toString() + " -> endDay:" + startToDay.toString() + " :: mDayDuration : " + dayDuration)
                val daymodels = arrayListOf<CheckoutDayModel>()

                // Walks back one day at a time from the end date to the start date, both included,
                // which makes the list newest first, as setChartData3 and getMonthCheckout expect.
                var u = receivedDate
                while (u.isAfter(startToDay) || u.isEqual(startToDay)) {
                    LogUtils.logger.log("TEST : $u")
                    val tempEventKey = String.format("%02d", u.monthOfYear)
                    val tempYearMonth = u.year.toString() + tempEventKey
                    val tempDay = u.dayOfMonth

                    // Year, month and day are stored without zero padding, which getDateLabel and
                    // getMonthCheckout parse back to integers.
                    val checkoutDayModel = CheckoutDayModel()
                    checkoutDayModel.year = u.year.toString()
                    checkoutDayModel.month = u.monthOfYear.toString()
                    checkoutDayModel.day = tempDay.toString()
                    LogUtils.logger.log("updateRecyclerViewNew : tempYearMonth : " + checkoutDayModel.year + " / " + checkoutDayModel.month + " / " + checkoutDayModel.day.toString())

                    // employee sums over three months are keyed "yyyyMMd<day>", single month sums "d<day>"
                    if (selectedKey.isNullOrEmpty() && i?.containsKey(tempYearMonth + "d" + tempDay) == true) {
                        // Three-month sums are stored under month key plus day key, as
                        // onDataChange builds them. The day total is the settled event price plus
                        // the sale price, with missing values counted as 0.
                        val checkoutSum = i?.get(tempYearMonth + "d" + tempDay)
                        LogUtils.logger.log("updateRecyclerViewNew : dayCheckoutSum CaseA 3MONTH: " + checkoutSum?.key + " -> event_price : " + checkoutSum?.event_price + " / sale_checkout_price : " + checkoutSum?.sale_checkout_price)
                        checkoutDayModel.complete = checkoutSum?.event_checkout_count ?: 0
                        checkoutDayModel.sale = checkoutSum?.sale_checkout_count ?: 0
                        checkoutDayModel.priceCheckouts = checkoutSum?.event_checkout_price ?: 0.0
                        checkoutDayModel.priceSales = checkoutSum?.sale_checkout_price ?: 0.0
                        checkoutDayModel.priceTotal = (checkoutSum?.event_checkout_price
                                ?: 0.0) + (checkoutSum?.sale_checkout_price ?: 0.0)

                        checkoutDayModel.uncheckout_event_price = checkoutSum?.uncheckout_event_price ?: 0.0

                        checkoutDayModel.wait = 0 //일단 고정값
                    } else {
                        // One-month sums are keyed "d<day>" only. In the three-month view a day
                        // whose full key is missing also checks this shorter key before falling
                        // back to zeros.
                        if (i?.containsKey("d$tempDay") == true) {
                            val checkoutSum = i?.get("d$tempDay")
                            LogUtils.logger.log("updateRecyclerViewNew : dayCheckoutSum CaseB 1MONTH: " + checkoutSum?.key + " -> event_price: " + checkoutSum?.event_price + " / sale_checkout_price : " + checkoutSum?.sale_checkout_price + " ")
                            checkoutDayModel.complete = checkoutSum?.event_checkout_count ?: 0
                            checkoutDayModel.sale = checkoutSum?.sale_checkout_count ?: 0
                            checkoutDayModel.priceCheckouts = checkoutSum?.event_checkout_price ?: 0.0
                            checkoutDayModel.priceSales = checkoutSum?.sale_checkout_price ?: 0.0

                            checkoutDayModel.priceTotal = (checkoutSum?.event_checkout_price
                                    ?: 0.0) + (checkoutSum?.sale_checkout_price ?: 0.0)

                            checkoutDayModel.uncheckout_event_price = checkoutSum?.uncheckout_event_price ?: 0.0
                        } else {
                            LogUtils.logger.log("updateRecyclerViewNew : dayCheckoutSum : tempYearMonth NOT $tempYearMonth")
                            checkoutDayModel.complete = 0
                            checkoutDayModel.priceCheckouts = 0.0
                            checkoutDayModel.priceSales = 0.0
                            checkoutDayModel.priceTotal = 0.0
                        }
                        checkoutDayModel.wait = 0
                    }

                    // Event and sale lists start empty; the chart tap handler reads the event list
                    // of the matching day.
                    checkoutDayModel.eventItemInDayList = arrayListOf()
                    checkoutDayModel.saleItemInDayList = arrayListOf()
                    daymodels.add(checkoutDayModel)
                    u = u.minusDays(1)
                }

                LogUtils.logger.log("updateRecyclerViewNew : after LOOP : daymodels.size : " + daymodels.size)

                daymodels.forEachIndexed { index, it ->
                    LogUtils.logger.log("updateRecyclerViewNew : after LOOP : #$index : ${it.year}-${it.month}-${it.day} : ${it.priceTotal}")
                }

                // The loader is hidden only when the view still exists.
                if (loaderLayout != null) {
                    setViewVisibilityAnimated(loaderLayout, false, false)
                }

                // The chart is drawn before the adapter is updated; both use the same newest-first
                // list.
                setChartData3(daymodels)

                LogUtils.logger.log("PerformanceCheck : updateRecyclerView END : Performance Duration: " + (System.currentTimeMillis() - topTime).toDouble().div(1000) + " sec")

                // The adapter gets the new list directly; dayModels, which it was created with, is
                // not updated.
                adapter?.setItems(daymodels)
                adapter?.notifyDataSetChanged()

                LogUtils.logger.log("updateRecyclerView : dayModels:" + daymodels.size + " -> flattedItems:" + flattenedItems.size)
            }
        }).start()
    }

    /**
     * Sets up the screen: it inflates the marker dialog once, reads the intent arguments, titles
     * the toolbar for the salon or the employee, shows a zero header until data arrives, attaches
     * the list adapter and schedules an auto-scroll of the chart. Data loading is left to
     * onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_chart)
        val dataService = DataService()
        // The non-null assertion throws if there is no current user, so the screen does not open
        // without a signed-in user.
        dataService.getCurrentUser()!!

        // Inflated without a parent and kept for the whole activity; every tap reuses and refills
        // this one view.
        dialog = LayoutInflater.from(this).inflate(R.layout.popup_chart_marker_daily, null)

        ViewUtils.setLightStatusBar(toolbar_month_checkout)

        // The salon key is read here and used when onResume logs the screen.
        salonKey = App.salonData.key

        employee = args.employee
        employeeKey = employee.key ?: ""

        // Selection key, year, month and period must be set before onResume, because getSaleData
        // and the range helpers read them.
        selectedKey = args.selectedKey
        selectedYear = args.selectedYear
        selectedMonth = args.selectedMonth
        period = args.period

        LogUtils.logger.log("DailyChartActivity : mEmployee:" + employee.name + " --> " + employeeKey + " :: " + (selectedYear) + "-" + (selectedMonth) + " :: " + (period) + " :: mSelectedKey:" + selectedKey)

        // The salon selection shows the salon name; every other selection shows the employee's
        // name.
        if (!selectedKey.isNullOrEmpty() && selectedKey == "STAT_SALON_SELECTED") {
            sale_title_employee_name.text = App.salonData.salon.name
        } else {
            sale_title_employee_name.text = employee.name
        }
        TextStyler(null, FontWeight.BOLD, sale_title_employee_name)

        TextStyler(null, null, sale_title_date)
        sale_title_date.text = getString(R.string.btn_Daily_sales)

        expandTouchArea(backBtn, 400)
        backBtn.clickWithDebounce { finish() }

        // The toolbar is marked selected whenever the content has scrolled away from the top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nestedScrollView.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                toolbar_month_checkout.isSelected = nestedScrollView.canScrollVertically(-1) // true while the content is not at the top
            })
        }

        // Called for its effect on dayDuration, which the placeholder loop below reads.
        getSaleDateRange()

        val tempYear: String
        val tempMonth: DateTime = DateTime()
        // For ONE_MONTH the subtitle shows the first of the selected month; otherwise it shows
        // today.
        if (period == PlanType.ONE_MONTH) {
            tempYear = "$selectedYear-$selectedMonth-1"
        } else {
            tempYear = "${tempMonth.year}-${tempMonth.monthOfYear}-${tempMonth.dayOfMonth}"
        }

        val subTitle = DateFormatter2().convertDateFormat(tempYear, "yyyy-MM-dd", "M/d E")

        // The header starts at zero with no animation; setChartData3 calls it again with real
        // values.
        updateChartTitle(0.0, subTitle, 0.0, 0, false)

        val inputData2 = arrayListOf<CheckoutDayModel>()
        for (i in 0..dayDuration - 1) {
            val dateTime = DateTime()

            val save = CheckoutDayModel()
            save.day = dateTime.minusDays(i).dayOfMonth.toString()
            save.year = dateTime.year.toString()
            save.month = dateTime.monthOfYear.toString()
            inputData2.add(save)
        }

        monthlyCheckoutList.apply {
            isNestedScrollingEnabled = false
            isDrawingCacheEnabled = true
        }
        // The adapter starts with the empty dayModels list and gets real days through setItems in
        // updateRecyclerView.
        adapter = CheckoutDayAdapter(dayModels, this, this)
        monthlyCheckoutList.adapter = adapter

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkoutChart.setNoDataTextColor(getColorCompat(R.color.colorPrimary))
        }

        // The delayed block reads params.width when it runs, after setChartData3 may have set the
        // wider chart width.
        val params = checkoutChart.layoutParams

        // After one second the container scrolls toward the chart's width over 1.8 seconds,
        // bringing the newest days at the right end into view.
        checkoutChart_container.postDelayed({
            val animation = ObjectAnimator.ofInt(checkoutChart_container, "scrollX", params.width)
            animation.interpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
            animation.duration = 1800L
            animation.start()
        }, 1000L)
    }

    /**
     * Detaching again on destroy covers the case where the activity is torn down without a pause
     * in between.
     */
    override fun onDestroy() {
        super.onDestroy()
        detachListeners9()
    }

    /**
     * Stops live updates while the screen is not visible; onResume attaches them again through
     * reloadData.
     */
    override fun onPause() {
        super.onPause()
        detachListeners9()
    }

    /**
     * Logs the screen view with the salon key and reloads the data, so returning to this screen
     * rebuilds the chart from the latest snapshot.
     */
    override fun onResume() {
        super.onResume()
        App.logScreen(ScreenName.income_daily_trend, this, salonKey)
        reloadData()
    }

    /**
     * List rows lead to the same day screen as the chart's detail button, passing the row's day
     * model.
     */
    override fun onDayClick(v: View, position: Int, cat: CheckoutDayModel, reservationYear: Int, reservationMonth: Int, reservationDay: Int) {
        openMonthCheckout(reservationYear, reservationMonth, reservationDay, cat)
    }
}
