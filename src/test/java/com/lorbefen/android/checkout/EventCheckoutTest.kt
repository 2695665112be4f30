package com.lorbefen.android.checkout

import android.view.View
import android.widget.TextView
import com.lorbefen.android.R
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.PaidType
import com.lorbefen.android.model.Service
import com.lorbefen.android.ui.activity.CheckoutConfirmActivity
import com.lorbefen.android.ui.activity.CheckoutEditActivity
import com.lorbefen.android.ui.activity.CheckoutEditManualActivity
import com.lorbefen.android.ui.activity.ReceiptActivity
import com.lorbefen.android.utils.CheckoutEditArgs
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.ReceiptArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** A checked-in event's checkout, as the day list's checkout button opens it (CheckoutEditArgs). */
class EventCheckoutTest : SalonTest() {
    private fun event() = Event().apply { key = "ev1"; salon_key = "s1"; employee_key = "e1"; customer_key = "c1"
        begin_at = System.currentTimeMillis() / 1000.0 - 3600; end_at = begin_at + 3600
        services = hashMapOf("sv1" to Service().apply { name = "Cut"; price = 50000.0; count = 1; service_type_key = "cut" }) }

    private fun confirm(): CheckoutConfirmActivity {
        val edit = start(CheckoutEditActivity::class.java, CheckoutEditArgs(event(), employee).createIntent(context))
        idle(1500)
        edit.findViewById<View>(R.id.goNextText).performClick()
        return (next(edit) as CheckoutConfirmActivity).also { idle(1500) }
    }

    private fun seed() {
        enterSalon()
        seedEvent("c1")
        write("salon_customers/s1/c1", mapOf("name" to "Yuna", "fund" to 10000))
    }

    private fun savedCheckout(): Map<*, *> = read("salon_checkouts/s1/${read("events/ev1/checkout_key")}") as Map<*, *>

    @Test
    fun eventCheckoutSavesFundAndSumsAndRefusesASecondOne() {
        seed()
        val sheet = confirm()
        assertEquals(50000.0, sheet.findViewById<CurrencyEditText>(R.id.cardPrice).rawValue, 0.0)
        sheet.findViewById<CurrencyEditText>(R.id.useFundPrice).setText("5000")
        sheet.findViewById<View>(R.id.checkout_btn_container).performClick()
        awaitReply { sheet.isFinishing }
        assertTrue(sheet.isFinishing)

        assertEquals(read("events/ev1/checkout_key"), read("employee_events/e1/ev1/checkout_key"))
        val checkout = savedCheckout()
        assertEquals(50000.0, (checkout["price"] as Number).toDouble(), 0.0)
        assertEquals(5000.0, (checkout["paid_fund"] as Number).toDouble(), 0.0)
        val reserved = (checkout["reserve_fund"] as Number).toDouble()
        assertEquals(10000 - 5000 + reserved, (read("salon_customers/s1/c1/fund") as Number).toDouble(), 0.0)
        val month = read("salon_checkout_sums/s1/month/${yearMonth()}", STAT) as Map<*, *>
        assertEquals(50000.0, (month["event_checkout_price"] as Number).toDouble(), 0.0)

        // The same event from a screen opened before the checkout: refused, nothing more saved.
        val again = confirm()
        ShadowToast.reset()
        again.findViewById<View>(R.id.checkout_btn_container).performClick()
        awaitReply { ShadowToast.getLatestToast() != null }
        assertEquals("이미 결제 내역이 있습니다.", ShadowToast.getTextOfLatestToast()) // already-checkout
        assertFalse(again.isFinishing)
        assertEquals(1, (read("salon_checkouts/s1") as Map<*, *>).size)
    }

    @Test
    fun manualSplitIntoCardAndCash() {
        seed()
        val sheet = confirm()
        sheet.findViewById<View>(R.id.goDirectEdit).performClick()
        val manual = next(sheet) as CheckoutEditManualActivity
        idle(1000)
        manual.findViewById<CurrencyEditText>(R.id.cardPrice).setText("30000")
        manual.findViewById<CurrencyEditText>(R.id.cashPrice).setText("20000")
        manual.findViewById<View>(R.id.setCheckout).performClick()
        awaitReply { manual.isFinishing }
        assertTrue(manual.isFinishing)
        val checkout = savedCheckout()
        assertEquals(true, checkout["is_manual_price"])
        val paid = checkout["paid_types"] as Map<*, *>
        assertEquals(30000.0, ((paid["credit_card"] as Map<*, *>)["price"] as Number).toDouble(), 0.0)
        assertEquals(20000.0, ((paid["cash"] as Map<*, *>)["price"] as Number).toDouble(), 0.0)
    }

    @Test
    fun receiptOfSavedCheckout() {
        seed()
        val checkout = Checkout().apply { key = "ck1"; salon_key = "s1"; customer_key = "c1"; price = 50000.0; paid_fund = 5000.0
            paid_types = mapOf("cash" to PaidType().apply { name = "Cash"; payement_type_key = "cash"; price = 45000.0 }) }
        val receipt = start(ReceiptActivity::class.java, ReceiptArgs(event(), null, checkout, employee, "").createIntent(context))
        idle(500)
        assertEquals("₩50,000", receipt.findViewById<TextView>(R.id.receipt_total_value).text.toString())
        assertEquals("₩5,000", receipt.findViewById<TextView>(R.id.receipt_fund_value).text.toString())
        assertEquals("Yuna", receipt.findViewById<TextView>(R.id.receipt_title).text.toString())
    }
}
