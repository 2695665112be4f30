/*
 * Checks what the stats tab draws from sums and ranks seeded into the stats database, and where
 * its pickers and rows lead. Each test seeds figures for the current month, opens the tab through
 * openTab, and reads chart data, list adapters and texts straight from the views. Navigation is
 * checked on the intents the main activity started, and the designer picker's result is handed
 * back by hand with receiveResult. row forces a full layout so that any adapter position has a
 * view, and popupRoots reaches popup windows that the activity's own view tree does not hold.
 */
package com.lorbefen.android.checkout

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.lorbefen.android.CheckoutDayActivity
import com.lorbefen.android.R
import com.lorbefen.android.model.CheckoutDurationViewModel
import com.lorbefen.android.model.Customer
import com.lorbefen.android.picker.DateTimePickerView
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.ui.DesignerSelectActivity
import com.lorbefen.android.ui.activity.CustomerEventsActivity
import com.lorbefen.android.ui.activity.SaleListActivity
import com.lorbefen.android.ui.fragment.StatsFragment
import com.lorbefen.android.utils.ViewUtils
import com.robinhood.ticker.TickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The stats tab of a manager (whole salon first): shares, ranks, pickers and the rows that open other screens. */
class StatsTabTest : SalonTest() {
    /**
     * Builds one rank entry, in which the key maps to its own data_key, price and count.
     */
    private fun rank(key: String, price: Int, count: Int) = key to mapOf("data_key" to key, "price" to price, "count" to count)

    /**
     * All items of one rank type for the current month go into a single write under salon s1.
     */
    private fun ranks(type: String, vararg items: Pair<String, Map<String, Any>>) =
        write("salon_month_checkout_ranks/s1/$type/${yearMonth()}", mapOf(*items), STAT)

    /**
     * single fails unless exactly one StatsFragment is attached.
     */
    private fun stats(main: Activity) = (main as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<StatsFragment>().single()

    private fun row(list: RecyclerView, position: Int): View {
        // Measuring and laying out the list at exactly 1000 × 100000 px gives every row room, so a
        // holder exists for any position. The !! fails for a position past the adapter's end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 100000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun total(main: Activity) = main.findViewById<TickerView>(R.id.txt_total_sales).text

    @Test
    fun paymentAndServiceSharesAndTheTopCustomers() {
        // The month totals 400,000: 300,000 from events and 100,000 from sales. This is the base
        // for the payment shares.
        write("salon_checkout_sums/s1/week/${yearMonth()}/w1", mapOf("event_checkout_price" to 300000, "sale_checkout_price" to 100000), STAT)
        // Cash is 300,000 of 400,000, or 75 %; credit card is 98,000, or 24.5 %; etc is 2,000, or
        // 0.5 %.
        ranks("paid_type", rank("credit_card", 98000, 1), rank("cash", 300000, 3), rank("etc", 2000, 1))
        ranks("service_type", rank("perm", 100000, 1), rank("cut", 200000, 2))
        // Customers c1 to c11 each spend 10,000 × i over i visits, so c11 is best at 110,000.
        ranks("customer_key", *(1..11).map { rank("c$it", it * 10000, it) }.toTypedArray())
        for (i in 1..11) write("salon_customers/s1/c$i", mapOf("name" to "Guest $i"))
        val main = openTab(R.id.tab_stats)

        // Shares of the month's 400,000: cash 75 %, card 24.5 %; etc (0.5 %) is left out of the bar.
        val bar = main.findViewById<HorizontalBarChart>(R.id.pay_method_chart).data.getDataSetByIndex(0).getEntryForIndex(0) as BarEntry
        assertEquals(listOf(75f, 24.5f), bar.yVals!!.toList())
        // The list below the bar still holds all three payment types, etc included.
        assertEquals(3, main.findViewById<RecyclerView>(R.id.pay_method_recyclerView).adapter!!.itemCount)
        // Services as shares of the event sales (300,000), biggest first, under the shipped type's name where there is one.
        val pie = main.findViewById<PieChart>(R.id.chart_pie).data.getDataSetByIndex(0)
        // Cut is 200,000 of 300,000, or 66.67 %, and perm is 100,000, or 33.33 %; toInt truncates
        // them to 66 and 33.
        assertEquals(listOf("Cut" to 66, "perm" to 33), (0 until pie.entryCount).map { (pie.getEntryForIndex(it) as PieEntry).let { e -> e.label to e.value.toInt() } })
        // The ten best customers, best first; the eleventh is dropped.
        val vip = main.findViewById<RecyclerView>(R.id.recyclerView_vip_customer)
        assertEquals(10, vip.adapter!!.itemCount)
        // Prices run from 110,000 down to 20,000 in order; c1, at 10,000, is the eleventh and is
        // not listed.
        assertEquals((11 downTo 2).map { ViewUtils.formatCurrency(it * 10000.0) }, (0 until 10).map { row(vip, it).findViewById<TextView>(R.id.customerRankPrice).text.toString() })
        idle(1000)

        // A customer row opens the customer's screen.
        tap(row(vip, 0))
        // nextStartedActivity takes the intent the row started without launching the screen.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(CustomerEventsActivity::class.java.name, opened.component!!.className)
        // The customer travels as a Serializable extra, and its name comes from the seeded
        // salon_customers entries.
        assertTrue((opened.getSerializableExtra("CUSTOMER_MODEL") as Customer).name!!.startsWith("Guest "))
    }

    @Test
    fun employeeAndMonthPickersChangeTheFigures() {
        // Takes the first of next month, or of the previous month in December, so the other month
        // always falls in the current year, as the title check at the end needs. Setting day 1
        // first keeps the shift clear of month lengths.
        val other = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, if (get(Calendar.MONTH) == Calendar.DECEMBER) -1 else 1) }
        val otherMonth = java.text.SimpleDateFormat("yyyyMM", java.util.Locale.ROOT).format(other.time)
        // The salon has 400,000 this month. e1 has 120,000 this month and 250,000 in the other
        // month, so each total shows which selection is active.
        write("salon_checkout_sums/s1/week/${yearMonth()}/w1", mapOf("event_checkout_price" to 400000), STAT)
        write("employee_checkout_sums/e1/week/${yearMonth()}/w2", mapOf("event_checkout_price" to 120000), STAT)
        write("employee_checkout_sums/e1/week/$otherMonth/w1", mapOf("event_checkout_price" to 250000), STAT)
        val main = openTab(R.id.tab_stats)
        assertEquals("₩400,000", total(main))

        tap(main.findViewById<View>(R.id.designer_select_layout))
        // peek leaves the for-result request in place, so its intent can be passed back with the
        // result below.
        val request = shadowOf(main).peekNextStartedActivityForResult()
        assertEquals(226, request.intent.getIntExtra("DESIGNER_SELECT_TYPE", 0))
        val select = next(main) as DesignerSelectActivity
        idle(1000)
        val list = select.findViewById<RecyclerView>(R.id.designerList)
        // Finds the seeded employee's row among all the adapter's rows by the name it shows.
        val mina = (0 until list.adapter!!.itemCount).map { row(list, it) }.first { it.findViewById<TextView>(R.id.designerName)?.text?.toString() == "Mina" }
        idle(1100)
        tap(mina)
        idle(1000)
        // Feeds the selection screen's result code and data back to the tab, as the system would
        // when that screen finishes.
        shadowOf(main).receiveResult(request.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        idle(1500)
        assertEquals("Mina", main.findViewById<TextView>(R.id.employeeName).text.toString())
        // The total now shows e1's sum for this month instead of the salon's 400,000.
        assertEquals("₩120,000", total(main))

        // The month wheel turned one row to the other month, then "done".
        tap(main.findViewById<View>(R.id.month_picker_layout))
        idle(500)
        // The month picker opens as a popup window outside the activity's views, so it is looked
        // for among all window roots; last takes the newest.
        val popup = popupRoots().last { it.findViewById<View>(R.id.dateTimePickerView) != null }
        // Child 1 of the date-time picker is taken as the month wheel.
        val wheel = popup.findViewById<DateTimePickerView>(R.id.dateTimePickerView).getChildAt(1) as PickerView
        // The tap point goes above the centre for the earlier month, which is used in December,
        // and below it otherwise.
        val y = wheel.height / 2f + (if (other.before(Calendar.getInstance())) -2 else 2) * wheel.textSize.toFloat() // one row is two text heights
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart make a tap on that row, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, y, 0))
        // createBitmap rejects zero sizes, hence the 1 × 1 minimum before the popup is laid out.
        val canvas = Canvas(Bitmap.createBitmap(popup.width.coerceAtLeast(1), popup.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        // Runs 20 rounds of a 30 ms idle followed by drawing the popup, so the wheel's work is
        // done before the done button is tapped.
        repeat(20) { idle(30); popup.draw(canvas) }
        tap(popup.findViewById<View>(R.id.poptip_button_container))
        idle(1500)
        // e1's 250,000 for the other month replaces this month's 120,000.
        assertEquals("₩250,000", total(main))
        assertEquals(other.get(Calendar.YEAR).toString(), main.findViewById<TextView>(R.id.title_month_year).text.toString())
    }

    @Test
    fun aWeekBarOpensThatWeeksDayListAndItsSales() {
        // Only week 2 has figures: 300,000 in events plus 100,000 in sales.
        write("salon_checkout_sums/s1/week/${yearMonth()}/w2", mapOf("event_checkout_price" to 300000, "event_checkout_count" to 3,
            "sale_checkout_price" to 100000, "sale_checkout_count" to 1), STAT)
        val main = openTab(R.id.tab_stats)
        // The chart's marker view, whose two buttons lead to the week's day list and to its sales.
        val marker = stats(main).markerView!!
        val chart = main.findViewById<BarChart>(R.id.chart_bar)
        // x = 1 is the second bar, week 2, at its 400,000 total. Passing true to highlightValue
        // calls the chart's listener, as a user's tap would.
        fun tapWeek2() { chart.highlightValue(Highlight(1f, 400000f, 0), true); idle(500) }
        tapWeek2()
        assertEquals("₩400,000", marker.findViewById<TextView>(R.id.price).text.toString())
        tap(marker.findViewById<View>(R.id.detail_layout))
        idle(1000)
        val week = shadowOf(main).nextStartedActivity
        assertEquals(CheckoutDayActivity::class.java.name, week.component!!.className)
        // The week number and the whole-salon selection key go along as extras.
        assertEquals(listOf(2, "STAT_SALON_SELECTED"), listOf(week.getIntExtra("INTENT_WEEK_VALUE", 0), week.getStringExtra("SELECTED_KEY")))

        idle(1100)
        tapWeek2()
        tap(marker.findViewById<View>(R.id.detail_layout_sale))
        idle(1000)
        val sales = shadowOf(main).nextStartedActivity
        assertEquals(SaleListActivity::class.java.name, sales.component!!.className)
        // The third part of yearMonthWeek is the week, 2 here.
        assertEquals(2, (sales.getSerializableExtra("CHECKOUT_DURATION") as CheckoutDurationViewModel).yearMonthWeek!!.third)
    }

    @Suppress("UNCHECKED_CAST")
    private fun popupRoots(): List<View> {
        // WindowManagerGlobal is reached by reflection. Its private mViews lists the root view of
        // every window, popups included.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        // toList copies the list, so windows added or removed later do not change it under the
        // caller.
        return (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
    }
}
