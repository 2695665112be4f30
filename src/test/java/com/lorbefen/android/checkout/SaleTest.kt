/*
 * Drives two checkout flows through the real screens and then checks what they wrote to the
 * database. The etc sale goes from the day list to the sale screen. It is refused without a name,
 * saved once it has one, and then shows up in the employee's month sum in the stats database. The
 * cart test seeds a customer and a ticket menu and a prepaid menu, starts the cart with both
 * menus, pays in cash on the confirm sheet, and reads back the ticket, the prepaid balance and the
 * checkout. Both tests build on SalonTest's signed-in salon s1 and employee e1.
 */
package com.lorbefen.android.checkout

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.PrepaidMenu
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.ui.activity.CheckoutConfirmActivity
import com.lorbefen.android.ui.activity.SaleAddActivity
import com.lorbefen.android.ui.activity.TicketPrepaidCartActivity
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.TicketPrepaidCartActivityArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SaleTest : SalonTest() {
    @Test
    fun etcSaleNeedsANoteAndIsCheckedOut() {
        val day = openDay(enterSalon())
        tap(day.findViewById<View>(R.id.add_sale_container))
        val sale = next(day) as SaleAddActivity
        sale.findViewById<CurrencyEditText>(R.id.cashPrice).setText("20000")
        tap(sale.findViewById<View>(R.id.checkout_btn_container))
        idle(1000)
        assertEquals(sale.getString(R.string.msg_Enter_a_Sales_name), ShadowToast.getTextOfLatestToast())
        // A refused checkout must write no sale at all under the salon.
        assertNull(read("salon_sales/s1"))

        sale.findViewById<TextInputEditText>(R.id.sale_name).setText("Shampoo")
        tap(sale.findViewById<View>(R.id.checkout_btn_container))
        // Saving goes through a cloud call whose reply finishes the screen. awaitReply polls for
        // about 2 s and does not fail by itself, so the assert below fails if the reply never
        // came.
        awaitReply { sale.isFinishing }
        assertTrue(sale.isFinishing)
        // single() also proves that exactly one sale was saved. Its checkout_key links it to the
        // checkout record read next.
        val saved = (read("salon_sales/s1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("Shampoo", saved["annotation"])
        val checkout = read("salon_checkouts/s1/${saved["checkout_key"]}") as Map<*, *>
        assertEquals(20000.0, (checkout["price"] as Number).toDouble(), 0.0)
        // The sale's 20,000 is added to e1's month sum in the stats database, keyed by the current
        // yyyyMM.
        val month = read("employee_checkout_sums/e1/month/${yearMonth()}", STAT) as Map<*, *>
        assertEquals(20000.0, (month["sale_checkout_price"] as Number).toDouble(), 0.0)
    }

    @Test
    fun ticketAndPrepaidSoldThroughTheCart() {
        enterSalon()
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        // The menus are seeded in the database as well as handed to the cart in the intent below.
        write("salon_ticket_menus/s1/m1", mapOf("name" to "Ten cuts", "price" to 100000, "ticket_max_count" to 10, "salon_key" to "s1"))
        write("salon_prepaid_menus/s1/p1", mapOf("name" to "Gold", "price" to 200000, "prepaid_balance_price" to 220000, "salon_key" to "s1"))
        // The cart as the ticket list leaves it after a ticket menu was picked and a prepaid menu added.
        val ticketMenu = TicketMenu().apply { key = "m1"; name = "Ten cuts"; price = 100000.0; ticket_max_count = 10 }
        val prepaidMenu = PrepaidMenu().apply { key = "p1"; name = "Gold"; price = 200000.0; prepaid_balance_price = 220000.0 }
        // The arguments carry the ticket menu keyed m1, the prepaid menu keyed p1, employee e1 and
        // customer c1; the other two are null.
        val cart = start(TicketPrepaidCartActivity::class.java, TicketPrepaidCartActivityArgs(hashMapOf("m1" to ticketMenu),
            hashMapOf("p1" to prepaidMenu), null, employee, Customer().apply { key = "c1"; name = "Yuna" }, null).createIntent(context))
        idle(1100)
        tap(cart.findViewById<View>(R.id.goNextText_container))
        val sheet = next(cart) as CheckoutConfirmActivity
        idle(1500)
        // 100,000 for the ticket plus 200,000 for the prepaid makes 300,000, shown in the salon's
        // won.
        assertEquals("₩300,000", sheet.findViewById<TextView>(R.id.resultPriceTxt).text.toString())
        tap(sheet.findViewById<View>(R.id.cash))
        assertFalse(sheet.findViewById<RadioButton>(R.id.creditCard).isChecked) // one payment method at a time
        idle(500)
        tap(sheet.findViewById<View>(R.id.checkout_btn_container))
        awaitReply { sheet.isFinishing }
        assertTrue(sheet.isFinishing)
        val ticket = (read("salon_customer_tickets/s1/c1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("m1", ticket["menu_key"])
        // The customer's ticket takes its max_count from the menu's ticket_max_count of 10.
        assertEquals(10L, (ticket["max_count"] as Number).toLong())
        val prepaid = (read("salon_customer_prepaids/s1/c1") as Map<*, *>).values.single() as Map<*, *>
        // The prepaid stores the menu's balance of 220,000, not its price of 200,000.
        assertEquals(220000.0, (prepaid["balance_price"] as Number).toDouble(), 0.0)
        val sale = (read("customer_sales/c1") as Map<*, *>).values.single() as Map<*, *>
        val checkout = read("salon_checkouts/s1/${sale["checkout_key"]}") as Map<*, *>
        assertEquals(300000.0, (checkout["price"] as Number).toDouble(), 0.0)
        // Only cash was chosen, so it is the single paid type of the 300,000 checkout.
        assertEquals(setOf("cash"), (checkout["paid_types"] as Map<*, *>).keys)
    }
}
