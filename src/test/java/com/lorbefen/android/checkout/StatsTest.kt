/*
 * Checks the month total and the goal on the stats tab, and the goal screen behind them, from sums
 * seeded into the stats database. One test seeds a week, reads the total and the goal percentage,
 * saves a new goal and checks the percentage after the tab is reopened. Another shows an oversized
 * goal being capped, and the last opens the monthly chart to read this month's sum and the
 * average.
 */
package com.lorbefen.android.checkout

import android.widget.TextView
import com.lorbefen.android.R
import com.lorbefen.android.ui.activity.SalonGoalActivity
import com.lorbefen.android.utils.CurrencyEditText
import com.robinhood.ticker.TickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StatsTest : SalonTest() {
    /**
     * Week w1 of this month has 300,000 in events and 100,000 in sales. The 50,000 of uncheckout
     * events is not part of the total the tests expect.
     */
    private fun seedWeek() = write("salon_checkout_sums/s1/week/${yearMonth()}/w1",
        mapOf("event_checkout_price" to 300000, "event_checkout_count" to 3, "sale_checkout_price" to 100000,
            "sale_checkout_count" to 1, "uncheckout_event_price" to 50000), STAT)

    @Test
    fun statsTabShowsSeededSumsAndNewGoal() {
        seedWeek()
        val main = openTab(R.id.tab_stats)
        // 300,000 + 100,000 = 400,000.
        assertEquals("₩400,000", main.findViewById<TickerView>(R.id.txt_total_sales).text)
        // 400,000 of the salon's 1,000,000 goal is 40 %.
        assertTrue(main.findViewById<TextView>(R.id.txt_aim_percent).text.endsWith(" 40%"))

        tap(main.findViewById<TextView>(R.id.txt_edit_sales))
        val goal = next(main) as SalonGoalActivity
        goal.findViewById<CurrencyEditText>(R.id.priceEditText).setText("800000")
        tap(goal.findViewById<android.view.View>(R.id.completeLayout))
        idle(500)
        // The goal is saved in the salon's setting and read through Number, so any numeric type
        // the database returns works.
        assertEquals(800000L, (read("salons/s1/setting") as Map<*, *>)["monthly_sales_goal"].let { (it as Number).toLong() })
        assertTrue(goal.isFinishing)
        reopen(main)
        idle(1500)
        // 400,000 of the new 800,000 goal is 50 %, shown once the tab is reopened.
        assertTrue(main.findViewById<TextView>(R.id.txt_aim_percent).text.endsWith(" 50%"))
    }

    @Test
    fun salesGoalIsCappedAtOneBillion() {
        val main = openTab(R.id.tab_stats)
        tap(main.findViewById<TextView>(R.id.txt_edit_sales))
        val goal = next(main) as SalonGoalActivity
        goal.findViewById<CurrencyEditText>(R.id.priceEditText).setText("2000000000")
        tap(goal.findViewById<android.view.View>(R.id.completeLayout))
        idle(500)
        // The 2,000,000,000 entered is stored as 1,000,000,000.
        assertEquals(1_000_000_000L, ((read("salons/s1/setting") as Map<*, *>)["monthly_sales_goal"] as Number).toLong())
    }

    @Test
    fun monthlyChartShowsThisMonthAndAverageSinceFirstSale() {
        // Takes the first of the month two months back; day 1 keeps the subtraction clear of month
        // lengths.
        val twoBack = java.text.SimpleDateFormat("yyyyMM", java.util.Locale.ROOT)
            .format(java.util.Calendar.getInstance().apply { set(java.util.Calendar.DAY_OF_MONTH, 1); add(java.util.Calendar.MONTH, -2) }.time)
        write("salon_checkout_sums/s1/month/${yearMonth()}", mapOf("event_checkout_price" to 300000, "event_checkout_count" to 3,
            "sale_checkout_price" to 100000, "sale_checkout_count" to 1), STAT)
        // This earlier sum starts the average: 200,000, then 0 for the month in between, then
        // 400,000, over three months gives 200,000.
        write("salon_checkout_sums/s1/month/$twoBack", mapOf("event_checkout_price" to 200000, "event_checkout_count" to 2), STAT)
        val main = openTab(R.id.tab_stats)
        tap(main.findViewById<android.view.View>(R.id.month_sale_layout))
        val chart = next(main)
        idle(1500)
        // This month's 300,000 + 100,000.
        assertEquals("₩400,000", chart.findViewById<TickerView>(R.id.price).text)
        assertEquals("₩200,000", chart.findViewById<TickerView>(R.id.avgPrice).text)
    }
}
