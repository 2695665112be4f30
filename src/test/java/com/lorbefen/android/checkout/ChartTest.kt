/*
 * Seeds checkout sums for this month and today in the STAT store, plus one sale with its checkout.
 * It then walks from the stats tab through the monthly list, the daily chart and its marker to the
 * day's checkout and sale screens. Each screen is reached by tapping and then calling next. The
 * idle calls give each screen time to load before the assertions.
 */
package com.lorbefen.android.checkout

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.highlight.Highlight
import com.lorbefen.android.CheckoutDayActivity
import com.lorbefen.android.R
import com.lorbefen.android.ui.activity.DailyChartActivity
import com.lorbefen.android.ui.activity.SaleListActivity
import com.lorbefen.android.utils.formatCurrency
import com.robinhood.ticker.TickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Stats tab -> monthly chart -> a month -> daily chart (figures, a day's marker) -> that day's other sales. */
class ChartTest : SalonTest() {
    @Test
    fun dailyChartOfAMonthAndItsSaleList() {
        // The day of the month is also the number of days so far, which the chart's point count
        // and the average depend on.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Event sales are 300000 over 3 checkouts and other sales are 100000 over 1, so the
        // screens show a total of 400,000.
        val sums = mapOf("event_checkout_price" to 300000, "event_checkout_count" to 3, "sale_checkout_price" to 100000, "sale_checkout_count" to 1)
        write("salon_checkout_sums/s1/month/${yearMonth()}", sums, STAT)
        // The day document's key is "d" followed by the day number, under the same year-month as
        // the month document.
        write("salon_checkout_sums/s1/day/${yearMonth()}/d$today", sums, STAT)
        val now = System.currentTimeMillis() / 1000.0
        write("salon_checkouts/s1/ck9", mapOf("salon_key" to "s1", "price" to 100000, "sale_key" to "sa9",
            "paid_types" to mapOf("cash" to mapOf("price" to 100000)), "created_at" to now))
        // The sale and checkout ck9 refer to each other. The annotation is what the sale list must
        // show.
        write("salon_sales/s1/sa9", mapOf("salon_key" to "s1", "employee_key" to "e1", "checkout_key" to "ck9", "annotation" to "Shampoo",
            "sale_at" to now, "sale_type_keys" to mapOf("etc" to true)))
        val main = openTab(R.id.tab_stats)
        tap(main.findViewById<View>(R.id.month_sale_layout))
        val monthly = next(main)
        idle(1500)
        val thisMonth = monthly.findViewById<RecyclerView>(R.id.monthlyCheckoutList).getChildAt(0)
        // The first row must be this month, with both figures added together: 300000 + 100000.
        assertEquals("₩400,000", thisMonth.findViewById<TextView>(R.id.price).text.toString())
        tap(thisMonth)

        val daily = next(monthly) as DailyChartActivity
        idle(1500)
        assertEquals("₩400,000", daily.findViewById<TickerView>(R.id.price).text)
        // The average is the total divided by the days so far. On the 8th, for example, that is
        // 400000 / 8 = 50000.
        assertEquals(formatCurrency(400000.0 / today), daily.findViewById<TickerView>(R.id.avgPrice).text) // over the days so far
        val chart = daily.findViewById<LineChart>(R.id.checkoutChart)
        val days = chart.data.getDataSetByIndex(0)
        assertEquals(today, days.entryCount)
        // Entries start at index 0 for day 1, so today is at index today - 1.
        val last = days.getEntryForIndex(today - 1)
        // Passing true for the last argument calls the chart's selection listener, as a real tap
        // would. The 0 is the first data set.
        chart.highlightValue(Highlight(last.x, last.y, 0), true) // a tap on today's point
        idle(500)
        val marker = daily.dialog!!
        assertEquals("₩400,000", marker.findViewById<TextView>(R.id.price).text.toString())
        // The marker's second text shows the counts from the sums: 3 procedures and 1 other sale,
        // on two lines.
        assertEquals(daily.getString(R.string.title_Procedure_Revenue) + " 3\n" + daily.getString(R.string.chart_Other_sales) + " 1",
            marker.findViewById<TextView>(R.id.complete).text.toString())
        tap(marker.findViewById<View>(R.id.detail_layout))
        // nextStartedActivity removes this start from the queue, so the later next(daily) sees the
        // sale list.
        assertEquals(CheckoutDayActivity::class.java.name, shadowOf(daily).nextStartedActivity.component!!.className)

        idle(1000)
        // The second detail row must open SaleListActivity, which lists the seeded sale and its
        // price.
        tap(marker.findViewById<View>(R.id.detail_layout_sale))
        val sales = next(daily) as SaleListActivity
        idle(1500)
        assertTrue(visibleTexts(sales).containsAll(listOf("Shampoo", "₩100,000")))
    }
}
