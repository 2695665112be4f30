package com.lorbefen.android.checkout

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.ui.activity.CheckoutEditActivity
import com.lorbefen.android.ui.activity.CustomerSelectActivity
import com.lorbefen.android.ui.activity.ReceiptActivity
import com.lorbefen.android.utils.CheckoutEditArgs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The day list's checkout button where checkout can't go straight on: no customer yet, or already checked out. */
class CheckoutRefusalTest : SalonTest() {
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 100000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The checkout button of the day's event row (its menu reads "Cut"). */
    private fun checkoutButton(day: Activity): View {
        val list = day.findViewById<RecyclerView>(R.id.eventList)
        awaitReply { rows(list).any { texts(it).any { t -> t.contains("Cut") } } }
        idle(1100) // taps closer together than a second are ignored
        return rows(list).first { texts(it).any { t -> t.contains("Cut") } }.findViewById(R.id.checkout_status_container)
    }

    @Test
    fun eventWithoutACustomerGetsOneFirstThenGoesToCheckout() {
        val main = enterSalon()
        seedEvent("removedCustomer") // its customer was removed
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        val day = openDay(main)
        checkoutButton(day).performClick()
        idle(500)
        assertEquals(day.getString(R.string.msg_Enter_customer_first), ShadowToast.getTextOfLatestToast())
        val request = shadowOf(day).peekNextStartedActivityForResult()
        assertEquals(881, request.requestCode)
        val select = next(day) as CustomerSelectActivity
        idle(1000)
        val yuna = rows(select.findViewById(R.id.recycler_view)).first { texts(it).contains("Yuna") }
        idle(1100)
        yuna.performClick()
        awaitReply { select.isFinishing }
        assertEquals("c1", read("events/ev1/customer_key"))
        assertEquals("c1", read("employee_events/e1/ev1/customer_key"))

        // Back on the day list, the same button now goes on to the checkout with Yuna.
        shadowOf(day).receiveResult(request.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        idle(1500)
        checkoutButton(day).performClick()
        idle(500)
        val edit = shadowOf(day).nextStartedActivity
        assertEquals(CheckoutEditActivity::class.java.name, edit.component!!.className)
        assertEquals("c1", CheckoutEditArgs.fromIntent(edit).event.customer_key)
    }

    @Test
    fun checkedOutEventOpensItsReceiptNotANewCheckout() {
        val main = enterSalon()
        seedEvent("c1", "co1")
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        write("salon_checkouts/s1/co1", mapOf("salon_key" to "s1", "customer_key" to "c1", "event_key" to "ev1", "price" to 50000,
            "paid_types" to mapOf("cash" to mapOf("price" to 50000)), "created_at" to System.currentTimeMillis() / 1000.0))
        val day = openDay(main)
        checkoutButton(day).performClick()
        idle(500)
        val receipt = next(day)
        assertEquals(ReceiptActivity::class.java, receipt.javaClass)
        idle(500)
        assertEquals("₩50,000", receipt.findViewById<TextView>(R.id.receipt_total_value).text.toString())
    }
}
