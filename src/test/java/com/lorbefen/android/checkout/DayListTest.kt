package com.lorbefen.android.checkout

import android.view.View
import android.widget.TextView
import com.lorbefen.android.R
import com.lorbefen.android.utils.ViewUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DayListTest : SalonTest() {
    @Test
    fun dayListShowsTheCheckedOutEventAndTheDayTotal() {
        val main = enterSalon()
        seedEvent("c1", "co1")
        write("salon_checkouts/s1/co1", mapOf("salon_key" to "s1", "customer_key" to "c1", "event_key" to "ev1", "price" to 50000,
            "paid_types" to mapOf("cash" to mapOf("price" to 50000)), "created_at" to System.currentTimeMillis() / 1000.0))
        val day = openDay(main)
        val total = day.findViewById<TextView>(R.id.today_sale_value)
        awaitReply { total.text.toString() == ViewUtils.formatPrice(50000.0) }
        assertEquals(ViewUtils.formatPrice(50000.0), total.text.toString())
        assertEquals("+ " + ViewUtils.formatPrice(50000.0), day.findViewById<TextView>(R.id.detail_sub_appointment_value).text.toString())
        day.findViewById<View>(android.R.id.content).let { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }
        assertTrue(visibleTexts(day).any { it.contains("Cut") })
    }
}
