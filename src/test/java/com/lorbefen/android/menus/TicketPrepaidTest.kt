/*
 * Covers ticket and prepaid screens for customer c1 of salon s1. The list screen is opened in
 * grant or select mode. Writes that go through cloud calls are awaited with awaitReply before any
 * check. Results between screens are handed back by hand with receiveResult, and the checkout
 * screen is only inspected as the intent the cart started.
 */
package com.lorbefen.android.menus

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.AppTest
import com.lorbefen.android.AssetDetailActivity
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.ui.activity.AssetEditActivity
import com.lorbefen.android.ui.activity.CheckoutConfirmActivity
import com.lorbefen.android.ui.activity.TicketListActivity
import com.lorbefen.android.ui.activity.TicketMenuDetailActivity
import com.lorbefen.android.ui.activity.TicketPrepaidCartActivity
import com.lorbefen.android.utils.AssetDetailArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.TicketListMode
import com.lorbefen.android.utils.TicketPrepaidListActivityArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** [assets]: ticket/prepaid menus through the menu functions, grant, cart, and an asset edit (a reason is required). */
class TicketPrepaidTest : AppTest() {
    /**
     * The customer passed to every list and asset screen; its key c1 matches the record seeded in
     * setup.
     */
    private val customer = Customer().apply { key = "c1"; name = "Mina" }

    @Before
    fun signedInSalon() {
        App.setCurrentSalon(SalonPair("s1", Salon().apply { key = "s1"; name = "Salon"; currency_code = "KRW" }))
        App.setLoggedEmployee(Employee().apply { name = "Jo" }, "e1")
        App.setCurrentEmployee(Employee().apply { name = "Jo" }, "e1")
        write("salon_customers/s1/c1", mapOf("name" to "Mina"))
    }


    /**
     * Opens the ticket list for customer c1 in the given mode.
     */
    private fun list(mode: TicketListMode): TicketListActivity =
        start(TicketListActivity::class.java, TicketPrepaidListActivityArgs(mode, customer, null).createIntent(context))

    /**
     * Returns the row's detail_layout rather than the whole row, because that inner view is the
     * one tapped.
     */
    private fun rowOf(list: Activity, position: Int): View {
        val rv = list.findViewById<RecyclerView>(R.id.ticketPrepaidList)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 3000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.detail_layout)
    }

    @Test
    fun ticketMenuIsCreatedListedAndGranted() {
        val list = list(TicketListMode.ticketListGrantMode)
        // In grant mode this button opens an empty menu detail for a new ticket menu.
        tap(list.findViewById(R.id.bt_reload))
        val detail = next(list) as TicketMenuDetailActivity
        detail.findViewById<TextView>(R.id.name_title_edittext).text = "Ten cuts"
        tap(detail.findViewById(R.id.settingTextBtnLayout))
        // The save goes through a cloud call, so the test waits for the screen to finish before
        // reading.
        awaitReply(::idle) { detail.isFinishing }
        assertTrue(detail.isFinishing)
        val menus = read("salon_ticket_menus/s1") as Map<*, *>
        assertEquals("Ten cuts", (menus.values.single() as Map<*, *>)["name"])
        // The new menu appears in the open list without reloading it.
        assertEquals(1, list.items.size)

        tap(rowOf(list, 0))
        val grant = next(list) as TicketMenuDetailActivity
        tap(grant.findViewById(R.id.settingTextBtnLayout))
        awaitReply(::idle) { shadowOf(grant).resultCode == Activity.RESULT_OK }
        assertEquals(Activity.RESULT_OK, shadowOf(grant).resultCode)
        val tickets = read("salon_customer_tickets/s1/c1") as Map<*, *>
        // The granted ticket references the generated key of the one menu created above.
        assertEquals(menus.keys.single(), (tickets.values.single() as Map<*, *>)["menu_key"])
    }

    @Test
    fun prepaidEditNeedsAReasonAndIsLogged() {
        write("salon_customer_prepaids/s1/c1/p1", mapOf("name" to "Gold", "balance_price" to 50000.0,
                "initial_balance_price" to 50000.0, "salon_key" to "s1", "customer_key" to "c1"))
        val prepaid = Prepaid().apply { key = "p1"; name = "Gold"; balance_price = 50000.0 }
        // The detail screen gets the prepaid as a view model built by CheckoutHelper, plus the
        // logged employee and the customer.
        val detail = start(AssetDetailActivity::class.java, AssetDetailArgs(CheckoutHelper().createAssetViewModel(prepaid),
                App.getLoggedEmployeePair().employee, customer, null).createIntent(context))
        tap(detail.findViewById(R.id.card_layout))
        val edit = next(detail) as AssetEditActivity
        edit.findViewById<CurrencyEditText>(R.id.priceEditText).setValue(30000)
        tap(edit.findViewById(R.id.settingTextBtnContainer))
        // Without a reason the change is refused: the balance stays 50000, no log is written, and
        // a toast names the missing reason field.
        assertEquals(50000.0, (read("salon_customer_prepaids/s1/c1/p1/balance_price") as Number).toDouble(), 0.0)
        assertEquals(null, read("prepaid_logs/p1"))
        assertEquals(String.format(context.getString(R.string.msg_Check_s), context.getString(R.string.title_Reason_for_change)),
                ShadowToast.getTextOfLatestToast())

        edit.findViewById<TextView>(R.id.changes_note).text = "refund"
        tap(edit.findViewById(R.id.settingTextBtnContainer))
        awaitReply(::idle) { edit.isFinishing }
        // With a reason the balance becomes 30000, one log entry records that reason, and the
        // detail screen's event list shows it.
        assertEquals(30000.0, (read("salon_customer_prepaids/s1/c1/p1/balance_price") as Number).toDouble(), 0.0)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val log = (read("prepaid_logs/p1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("refund", log["reason_change"])
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.eventList).adapter!!.itemCount)
    }

    @Test
    fun cartKeepsOnlyTheReselectedMenuAndGoesToCheckout() {
        // Two menus are seeded, m1 at 100000 and m2 at 60000; the cart should end up holding only
        // m2.
        write("salon_ticket_menus/s1/m1", mapOf("name" to "Ten cuts", "price" to 100000.0, "salon_key" to "s1"))
        write("salon_ticket_menus/s1/m2", mapOf("name" to "Five cuts", "price" to 60000.0, "salon_key" to "s1"))
        val list = list(TicketListMode.ticketListSelectMode)
        tap(rowOf(list, 0))
        val cart = next(list) as TicketPrepaidCartActivity
        tap(cart.findViewById(R.id.addTicket_container))
        val sub = next(cart) as TicketListActivity
        // Choosing row 1 in the sub-list replaces the cart's first pick, so checkout gets m2 alone
        // and a total of 60000.
        tap(rowOf(sub, 1))
        // The sub-list's result is handed to the cart by hand, since Robolectric does not deliver
        // it.
        shadowOf(cart).receiveResult(sub.intent, Activity.RESULT_OK, shadowOf(sub).resultIntent)
        idle(500)

        tap(cart.findViewById(R.id.goNextText_container))
        // The cart's next intent is inspected, not launched: the target class, the total price and
        // the menu keys it carries.
        val checkout = shadowOf(cart).nextStartedActivity
        assertEquals(CheckoutConfirmActivity::class.java.name, checkout.component!!.className)
        assertEquals(60000.0, checkout.getDoubleExtra("INTENT_TOTAL_PRICE", 0.0), 0.0)
        assertEquals(setOf("m2"), (checkout.getSerializableExtra("INTENT_TICKET_MENUS") as Map<*, *>).keys)
    }
}
