/*
 * Covers what the day list's checkout button does when a checkout cannot go straight on. An event
 * with no customer record first sends the user to pick a customer, and then proceeds to
 * CheckoutEditActivity. An already checked-out event opens its receipt instead. Results of started
 * activities are handed back by hand with receiveResult, so each test peeks the request before
 * next consumes it.
 */
package com.lorbefen.android.checkout

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.ui.activity.CheckoutEditActivity
import com.lorbefen.android.ui.activity.CustomerSelectActivity
import com.lorbefen.android.ui.activity.ReceiptActivity
import com.lorbefen.android.utils.CheckoutEditArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The day list's checkout button where checkout can't go straight on: no customer yet, or already checked out. */
class CheckoutRefusalTest : SalonTest() {
    @Test
    fun eventWithoutACustomerGetsOneFirstThenGoesToCheckout() {
        val main = enterSalon()
        // The event points at a customer key that has no record, so the button must ask for a
        // customer first.
        seedEvent("removedCustomer") // its customer was removed
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        val day = openDay(main)
        tap(checkoutButton(day))
        assertEquals(day.getString(R.string.msg_Enter_customer_first), ShadowToast.getTextOfLatestToast())
        val request = shadowOf(day).peekNextStartedActivityForResult()
        // The customer pick is started for a result under request code 881, which the day list
        // matches when the result returns.
        assertEquals(881, request.requestCode)
        val select = next(day) as CustomerSelectActivity
        idle(1000)
        // The seeded customer's row is tapped. awaitReply then polls until the picker finishes.
        tap(rows(select.findViewById(R.id.recycler_view)).first { texts(it).contains("Yuna") })
        awaitReply { select.isFinishing }
        // The chosen customer must be saved on both copies of the event.
        assertEquals("c1", read("events/ev1/customer_key"))
        assertEquals("c1", read("employee_events/e1/ev1/customer_key"))

        // Back on the day list, the same button now goes on to the checkout with Yuna.
        shadowOf(day).receiveResult(request.intent, shadowOf(select).resultCode, delivered(shadowOf(select).resultIntent))
        idle(1500)
        tap(checkoutButton(day))
        val edit = shadowOf(day).nextStartedActivity
        assertEquals(CheckoutEditActivity::class.java.name, edit.component!!.className)
        assertEquals("c1", CheckoutEditArgs.fromIntent(edit).event.customer_key)
    }

    /** The booking popup's Checkout (from the day list's row) opens the checkout, as the row's own button does. */
    @Test
    fun bookingPopupCheckoutOpensTheCheckout() {
        val main = enterSalon()
        // begun = true moves the booking's time so that it has already started.
        seedEvent("c1", begun = true) // the popup offers Checkout once the booking has begun
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        val day = openDay(main)
        tap(eventRow(day))
        idle(1000)
        // Takes the newest window root that holds the checkout container, skipping any other
        // window added later.
        val popup = popupRoots().last { it.findViewById<View>(R.id.btn_checkout_clickable_container) != null }
        tap(popup.findViewById(R.id.btn_checkout_clickable_container))
        idle(1000)
        val edit = shadowOf(day).nextStartedActivity
        assertEquals(CheckoutEditActivity::class.java.name, edit.component!!.className)
        // The checkout must be opened for the same event key as the row.
        assertEquals("ev1", CheckoutEditArgs.fromIntent(edit).event.key)
    }

    @Test
    fun checkedOutEventOpensItsReceiptNotANewCheckout() {
        val main = enterSalon()
        // The event already carries checkout_key co1, so the button must open co1's receipt.
        seedEvent("c1", "co1")
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        // The paid price is 45000, with a 10% rate discount named Student.
        write("salon_checkouts/s1/co1", mapOf("salon_key" to "s1", "customer_key" to "c1", "event_key" to "ev1", "price" to 45000,
            "event_discounts" to mapOf("d1" to mapOf("name" to "Student", "value" to 0.1, "value_as_rate" to true)),
            "paid_types" to mapOf("cash" to mapOf("price" to 45000)), "created_at" to System.currentTimeMillis() / 1000.0))
        val day = openDay(main)
        tap(checkoutButton(day))
        val receipt = next(day)
        // The exact class is compared, so a subclass of ReceiptActivity would fail.
        assertEquals(ReceiptActivity::class.java, receipt.javaClass)
        idle(500)
        assertEquals("₩45,000", receipt.findViewById<TextView>(R.id.receipt_total_value).text.toString())
        // The student's 10 % is taken of the 50,000 cut.
        val discounts = receipt.findViewById<RecyclerView>(R.id.receipt_discount_list)
        assertTrue(rows(discounts).any { texts(it).contains("₩5,000") })
    }

    @Suppress("UNCHECKED_CAST")
    private fun popupRoots(): List<View> {
        // Reads the private mViews list of WindowManagerGlobal by reflection. toList() copies it,
        // so windows added later do not change the result.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        return (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
    }
}
