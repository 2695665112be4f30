package com.lorbefen.android.checkout

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.CheckoutDayActivity
import com.lorbefen.android.MonthCheckoutActivity
import com.lorbefen.android.R
import com.lorbefen.android.utils.MonthCheckoutArgs
import com.lorbefen.android.utils.ViewUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class DayListTest : SalonTest() {
    private fun layout(activity: Activity) =
        activity.findViewById<View>(android.R.id.content).let { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }

    private fun seedCheckedOut() {
        seedEvent("c1", "co1")
        write("salon_checkouts/s1/co1", mapOf("salon_key" to "s1", "customer_key" to "c1", "event_key" to "ev1", "price" to 50000,
            "paid_types" to mapOf("cash" to mapOf("price" to 50000)), "created_at" to System.currentTimeMillis() / 1000.0))
    }

    @Test
    fun dayListShowsTheCheckedOutEventAndTheDayTotal() {
        val main = enterSalon()
        seedCheckedOut()
        val day = openDay(main)
        val total = day.findViewById<TextView>(R.id.today_sale_value)
        awaitReply { total.text.toString() == ViewUtils.formatPrice(50000.0) }
        assertEquals(ViewUtils.formatPrice(50000.0), total.text.toString())
        assertEquals("+ " + ViewUtils.formatPrice(50000.0), day.findViewById<TextView>(R.id.detail_sub_appointment_value).text.toString())
        layout(day)
        assertTrue(visibleTexts(day).any { it.contains("Cut") })
    }

    @Test
    fun eventSavedWithoutACheckoutIsListed() {
        val main = enterSalon()
        seedEvent("c1") // saved as the app saves events: no checkout_key
        val day = openDay(main)
        awaitReply { layout(day); visibleTexts(day).any { it.contains("Cut") } }
        assertTrue(visibleTexts(day).any { it.contains("Cut") })
    }

    /** The month list (MonthCheckoutArgs; nothing in the app constructs it) groups the month by day; a day opens its day list. */
    @Test
    fun monthListGroupsByDayAndOpensTheDay() {
        val main = enterSalon()
        seedCheckedOut()
        val now = Calendar.getInstance()
        val month = start(MonthCheckoutActivity::class.java,
            MonthCheckoutArgs(employee, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1).createIntent(main))
        val list = month.findViewById<RecyclerView>(R.id.monthCheckoutList)
        fun dayRow(): View? { layout(month); return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { row -> texts(row).contains(ViewUtils.formatPrice(50000.0)) } }
        awaitReply { dayRow() != null }
        assertTrue(visibleTexts(month).any { it.contains("Cut") })
        dayRow()!!.performClick()
        val day = next(month) as CheckoutDayActivity
        val total = day.findViewById<TextView>(R.id.today_sale_value)
        awaitReply { total.text.toString() == ViewUtils.formatPrice(50000.0) }
        assertEquals(ViewUtils.formatPrice(50000.0), total.text.toString())
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
