/*
 * Runs an event's checkout from the edit screen through the confirm sheet, then reads the saved
 * records back from the database. event() builds the booked event with one 50,000 service, and
 * seed() writes a customer holding a 10,000 fund. confirm() opens the edit screen with
 * CheckoutEditArgs, taps goNextText and returns the sheet that the edit screen starts.
 * sheetPayingFromPrepaid() adds a 10,000 prepaid and types an amount into its row. The tests check
 * the saved amounts and sums, that a second checkout is refused, the checkout tab, the manual
 * split, the receipt, the tip setting round trip, and refusals for a short prepaid or a used
 * ticket.
 */
package com.lorbefen.android.checkout

import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.PaidType
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.TicketService
import com.lorbefen.android.ui.activity.CheckoutConfirmActivity
import com.lorbefen.android.ui.activity.CheckoutEditActivity
import com.lorbefen.android.ui.activity.CheckoutEditManualActivity
import com.lorbefen.android.ui.activity.FundTipActivity
import com.lorbefen.android.ui.activity.ReceiptActivity
import com.lorbefen.android.utils.CheckoutEditArgs
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.ReceiptArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

/** A checked-in event's checkout, as the day list's checkout button opens it (CheckoutEditArgs). */
class EventCheckoutTest : SalonTest() {
    /**
     * A fresh event on each call, so a test can change it without affecting others. begin_at is
     * one hour before now in seconds, and end_at is now. The single Cut service at 50,000 with
     * count 1 is the source of every 50,000 total asserted below.
     */
    private fun event() = Event().apply { key = "ev1"; salon_key = "s1"; employee_key = "e1"; customer_key = "c1"
        begin_at = System.currentTimeMillis() / 1000.0 - 3600; end_at = begin_at + 3600
        services = hashMapOf("sv1" to Service().apply { name = "Cut"; price = 50000.0; count = 1; service_type_key = "cut" }) }

    /**
     * The sheet is taken as whatever the edit screen started after the tap; next() throws if the
     * edit screen started nothing. Each idle(1500) gives the screen time to load its data before
     * it is used.
     */
    private fun confirm(event: Event = event()): CheckoutConfirmActivity {
        val edit = start(CheckoutEditActivity::class.java, CheckoutEditArgs(event, employee).createIntent(context))
        idle(1500)
        tap(edit.findViewById(R.id.goNextText))
        return (next(edit) as CheckoutConfirmActivity).also { idle(1500) }
    }

    /**
     * The customer's fund starts at 10,000, and the fund arithmetic in the first test depends on
     * this figure.
     */
    private fun seed() {
        enterSalon()
        seedEvent("c1")
        write("salon_customers/s1/c1", mapOf("name" to "Yuna", "fund" to 10000))
    }

    /** The sheet for a customer with a 10,000 prepaid, [paid] of it typed as paid from it. */
    private fun sheetPayingFromPrepaid(paid: String): CheckoutConfirmActivity {
        seed()
        // Written before the sheet opens, so the sheet's prepaid list has a row for p1 with a
        // 10,000 balance.
        write("salon_customer_prepaids/s1/c1/p1", mapOf("name" to "Gold", "balance_price" to 10000, "salon_key" to "s1", "customer_key" to "c1"))
        val sheet = confirm()
        // The amount goes into the first row of prepaidList, which is p1 here because it is the
        // only prepaid.
        sheet.findViewById<RecyclerView>(R.id.prepaidList).getChildAt(0).findViewById<CurrencyEditText>(R.id.priceValueEdit).setText(paid)
        return sheet
    }

    /**
     * Two reads: first the checkout key stored on the event, then the checkout saved under that
     * key. The cast throws if no checkout was saved.
     */
    private fun savedCheckout(): Map<*, *> = read("salon_checkouts/s1/${read("events/ev1/checkout_key")}") as Map<*, *>

    @Test
    fun eventCheckoutSavesFundAndSumsAndRefusesASecondOne() {
        seed()
        val sheet = confirm()
        // No fund or prepaid has been typed yet, so the whole 50,000 falls to the card field.
        assertEquals(50000.0, sheet.findViewById<CurrencyEditText>(R.id.cardPrice).rawValue, 0.0)
        sheet.findViewById<CurrencyEditText>(R.id.useFundPrice).setText("5000")
        tap(sheet.findViewById(R.id.checkout_btn_container))
        // The sheet finishing is what marks a successful save in these tests.
        awaitReply { sheet.isFinishing }
        assertTrue(sheet.isFinishing)

        // The checkout key is written both to the event and to the employee's copy of it, and the
        // two must match.
        assertEquals(read("events/ev1/checkout_key"), read("employee_events/e1/ev1/checkout_key"))
        val checkout = savedCheckout()
        assertEquals(50000.0, (checkout["price"] as Number).toDouble(), 0.0)
        assertEquals(5000.0, (checkout["paid_fund"] as Number).toDouble(), 0.0)
        val reserved = (checkout["reserve_fund"] as Number).toDouble()
        // The customer's fund becomes 10,000 minus the 5,000 paid, plus the checkout's
        // reserve_fund. For example, a reserve of 2,500 would leave 7,500.
        assertEquals(10000 - 5000 + reserved, (read("salon_customers/s1/c1/fund") as Number).toDouble(), 0.0)
        // The monthly sum is read from the STAT database under the current year-month.
        val month = read("salon_checkout_sums/s1/month/${yearMonth()}", STAT) as Map<*, *>
        assertEquals(50000.0, (month["event_checkout_price"] as Number).toDouble(), 0.0)

        // The same event from a screen opened before the checkout: refused, nothing more saved.
        val again = confirm()
        // Clears earlier toasts, so the wait below can only be ended by a toast from this tap.
        ShadowToast.reset()
        tap(again.findViewById(R.id.checkout_btn_container))
        awaitReply { ShadowToast.getLatestToast() != null }
        assertEquals("이미 결제 내역이 있습니다.", ShadowToast.getTextOfLatestToast()) // already-checkout
        assertFalse(again.isFinishing)
        // Exactly one checkout under the salon shows that the refused second attempt wrote
        // nothing.
        assertEquals(1, (read("salon_checkouts/s1") as Map<*, *>).size)
    }

    /** A prepaid sold on another device while the sheet is open: the sheet's prices stay as they were. */
    @Test
    fun sheetKeepsItsPricesWhenThePrepaidsChange() {
        seed()
        val sheet = confirm()
        // The prepaid appears only after the sheet has opened; idle(500) lets its listener deliver
        // the change.
        write("salon_customer_prepaids/s1/c1/p1", mapOf("name" to "Gold", "balance_price" to 10000, "salon_key" to "s1", "customer_key" to "c1"))
        idle(500)
        assertEquals(50000.0, sheet.findViewById<CurrencyEditText>(R.id.cardPrice).rawValue, 0.0)
        // The total is shown formatted as won with grouping commas.
        assertEquals("₩50,000", sheet.findViewById<TextView>(R.id.resultPriceTxt).text.toString())
    }

    /** The checkout tab, open before a checkout, lists it once it is made. */
    @Test
    fun checkoutTabListsANewCheckout() {
        // This salon is set up without enterSalon, and the customer has no fund.
        seedEvent("c1")
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        // The tab is open before the checkout exists, so the checkout must reach the list through
        // its live listener.
        val main = openTab(R.id.tab_checkouts)
        val empty = main.findViewById<View>(R.id.checkout_empty_text)
        assertTrue(empty.isShown)
        val sheet = confirm()
        tap(sheet.findViewById(R.id.checkout_btn_container))
        awaitReply { sheet.isFinishing }
        // The empty-state text hides once the list has a row.
        awaitReply { !empty.isShown }
        assertFalse(empty.isShown)
        // The row is matched by how its text ends, so any text before the service name does not
        // matter.
        assertTrue(visibleTexts(main).any { it.endsWith("Cut") })
    }

    /** A sale without a checkout beside it: the tab still lists the checkout. */
    @Test
    fun checkoutTabListsACheckoutBesideASaleWithoutOne() {
        seedEvent("c1")
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        // This sale has no checkout_key field. The test checks that such a sale does not stop the
        // checkout from being listed.
        write("employee_sales/e1/sa1", mapOf("salon_key" to "s1", "employee_key" to "e1", "annotation" to "Shampoo",
            "sale_at" to System.currentTimeMillis() / 1000.0))
        val main = openTab(R.id.tab_checkouts)
        val sheet = confirm()
        tap(sheet.findViewById(R.id.checkout_btn_container))
        awaitReply { sheet.isFinishing }
        awaitReply { visibleTexts(main).any { it.endsWith("Cut") } }
        assertTrue(visibleTexts(main).any { it.endsWith("Cut") })
    }

    @Test
    fun manualSplitIntoCardAndCash() {
        seed()
        val sheet = confirm()
        // goDirectEdit opens the manual entry screen instead of saving the sheet's own split.
        tap(sheet.findViewById(R.id.goDirectEdit))
        val manual = next(sheet) as CheckoutEditManualActivity
        idle(1000)
        assertTrue(visibleTexts(manual).contains("Points & tip"))
        // Card 30,000 plus cash 20,000 equals the event's 50,000 total.
        manual.findViewById<CurrencyEditText>(R.id.cardPrice).setText("30000")
        manual.findViewById<CurrencyEditText>(R.id.cashPrice).setText("20000")
        tap(manual.findViewById(R.id.setCheckout))
        awaitReply { manual.isFinishing }
        assertTrue(manual.isFinishing)
        val checkout = savedCheckout()
        assertEquals(true, checkout["is_manual_price"])
        // paid_types is keyed by payment type key, and each entry carries its own price.
        val paid = checkout["paid_types"] as Map<*, *>
        assertEquals(30000.0, ((paid["credit_card"] as Map<*, *>)["price"] as Number).toDouble(), 0.0)
        assertEquals(20000.0, ((paid["cash"] as Map<*, *>)["price"] as Number).toDouble(), 0.0)
    }

    @Test
    fun receiptOfSavedCheckout() {
        seed()
        // This checkout is built in memory and never written. The 45,000 cash is the 50,000 total
        // minus the 5,000 paid from the fund.
        val checkout = Checkout().apply { key = "ck1"; salon_key = "s1"; customer_key = "c1"; price = 50000.0; paid_fund = 5000.0
            paid_types = mapOf("cash" to PaidType().apply { name = "Cash"; payement_type_key = "cash"; price = 45000.0 }) }
        val receipt = start(ReceiptActivity::class.java, ReceiptArgs(event(), null, checkout, employee, "").createIntent(context))
        idle(500)
        assertEquals("₩50,000", receipt.findViewById<TextView>(R.id.receipt_total_value).text.toString())
        assertEquals("₩5,000", receipt.findViewById<TextView>(R.id.receipt_fund_value).text.toString())
        // The receipt title is the customer's name written by seed().
        assertEquals("Yuna", receipt.findViewById<TextView>(R.id.receipt_title).text.toString())

        // Shared as a picture of the receipt.
        shadowOf(receipt.application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The storage permission is granted first, because the share writes a picture file.
        tap(receipt.findViewById(R.id.receipt_share_btn))
        idle(1000)
        // The started intent is a chooser, and the actual share intent sits inside it under
        // EXTRA_INTENT.
        val share = shadowOf(receipt).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", share.type)
        // The shared URI points to a file that must not be empty.
        assertTrue(java.io.File(share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.path!!).length() > 0)
    }

    @Test
    fun fundTipSettingsFromTheSheet() {
        seed()
        val sheet = confirm()
        // The tip field starts hidden because tip use is not yet switched on.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tip_use_container).visibility)
        assertTrue(visibleTexts(sheet).contains("Points & tip")) // the settings button's word
        tap(sheet.findViewById(R.id.settingBtn))
        // The request is peeked here because next() consumes it below, and its request code is
        // needed later to hand the result back.
        val request = shadowOf(sheet).peekNextStartedActivityForResult()
        val settings = next(sheet) as FundTipActivity
        idle(500)
        tap(settings.findViewById<Switch>(R.id.switch_use_tip))
        // Saving the settings finishes the screen and writes salons/s1/setting.
        tap(settings.findViewById(R.id.settingTextBtn))
        awaitReply { settings.isFinishing }
        val setting = read("salons/s1/setting") as Map<*, *>
        assertEquals(true, setting["is_enable_use_tip"])
        assertEquals(0.05, ((setting["reserve_fund_rates"] as Map<*, *>)["cash"] as Number).toDouble(), 0.0)

        // The result is handed back by hand, parcelled by delivered() so the sheet receives copies
        // of the extras.
        shadowOf(sheet).receiveResult(request.intent, shadowOf(settings).resultCode, delivered(shadowOf(settings).resultIntent))
        idle(500)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.tip_use_container).visibility)
        sheet.findViewById<CurrencyEditText>(R.id.tipPrice).setText("3000")
        // The 50,000 service plus the 3,000 tip gives ₩53,000.
        assertEquals("₩53,000", sheet.findViewById<TextView>(R.id.resultPriceTxt).text.toString())
    }

    /** Part paid from a prepaid: the manual screen's subtotal reads the same before and after a payment is typed. */
    @Test
    fun manualSubtotalStaysWhenAPaymentIsTyped() {
        // 5,000 of the 10,000 prepaid is typed as paid from it.
        val sheet = sheetPayingFromPrepaid("5000")
        tap(sheet.findViewById(R.id.goDirectEdit))
        val manual = next(sheet) as CheckoutEditManualActivity
        idle(1000)
        // The subtotal is captured before cash is typed and compared after, so any change caused
        // by the 1,000 fails the test.
        val subtotal = manual.findViewById<TextView>(R.id.sub_final_price).text.toString()
        manual.findViewById<CurrencyEditText>(R.id.cashPrice).setText("1000")
        assertEquals(subtotal, manual.findViewById<TextView>(R.id.sub_final_price).text.toString())
    }

    @Test
    fun prepaidOverItsBalanceOrAUsedUpTicketIsRefused() {
        // 20,000 is typed against a 10,000 balance.
        val sheet = sheetPayingFromPrepaid("20000")
        ShadowToast.reset()
        tap(sheet.findViewById(R.id.checkout_btn_container))
        awaitReply { ShadowToast.getLatestToast() != null }
        assertEquals("선불권의 잔액이 모자르거나 선불권이 존재하지 않거나, 유효기간이 지난 경우 입니다.", ShadowToast.getTextOfLatestToast()) // invalid-prepaid
        // A refused checkout leaves the sheet open.
        assertFalse(sheet.isFinishing)

        // The event's booked ticket, used up by another checkout after the sheet opened.
        write("salon_customer_tickets/s1/c1/t1", mapOf("name" to "Ten cuts", "menu_key" to "m1", "max_count" to 1, "salon_key" to "s1"))
        // Ticket t1 allows one use (max_count 1), and this event books that one use.
        val booked = event().apply { ticket_service_list = arrayListOf(TicketService().apply { name = "Cut"; menu_key = "m1"; ticket_key = "t1"; count = 1 }) }
        val again = confirm(booked)
        // A usage of count 1 from another checkout uses up t1 after the sheet has opened.
        write("salon_customer_tickets/s1/c1/t1/event_usages/u1", mapOf("checkout_key" to "other", "event_key" to "ev9", "count" to 1))
        ShadowToast.reset()
        tap(again.findViewById(R.id.checkout_btn_container))
        awaitReply { ShadowToast.getLatestToast() != null }
        assertEquals("이미 사용된 티켓 아이템이거나, 티켓이 존재하지 않거나, 유효기간이 지난 경우 입니다.", ShadowToast.getTextOfLatestToast()) // invalid-ticket
        assertFalse(again.isFinishing)
        // Neither attempt saved anything. The event has no checkout key, and the first attempt
        // left the prepaid balance at 10,000.
        assertNull(read("events/ev1/checkout_key"))
        assertEquals(10000.0, (read("salon_customer_prepaids/s1/c1/p1/balance_price") as Number).toDouble(), 0.0)
    }
}
