/*
 * Starts a checkout for an event with one service at 50000, then opens its discount list. From
 * there it creates two amount discounts through the detail screen and picks one. Results pass by
 * hand from the list to the checkout. The confirm screen's total proves the pick was applied:
 * 50000 − 5000 = 45000.
 */
package com.lorbefen.android.menus

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.discount.DiscountEditFragment
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.model.Service
import com.lorbefen.android.ui.activity.CheckoutConfirmActivity
import com.lorbefen.android.ui.activity.CheckoutEditActivity
import com.lorbefen.android.ui.activity.DiscountDetailActivity
import com.lorbefen.android.ui.activity.DiscountListActivity
import com.lorbefen.android.utils.CheckoutEditArgs
import com.lorbefen.android.utils.CurrencyEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** [menus] discounts: new ones are made from the checkout's discount list, listed there, and one is picked for the checkout. */
class DiscountCreateTest : AppTest() {
    /**
     * The same employee is logged, current and assigned to the event.
     */
    private val employee = Employee().apply { key = "e1"; name = "Jo" }


    @Test
    fun newDiscountsAreListedAndOneIsPickedForTheCheckout() {
        App.setCurrentSalon(SalonPair("s1", Salon().apply { key = "s1"; name = "Salon"; currency_code = "KRW"; language_code = "ko"; country_code = "KR" }))
        App.setLoggedEmployee(employee, "e1")
        App.setCurrentEmployee(employee, "e1")
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        val event = Event().apply { key = "ev1"; salon_key = "s1"; employee_key = "e1"; customer_key = "c1"
            // The event began an hour ago and ends now.
            begin_at = System.currentTimeMillis() / 1000.0 - 3600; end_at = begin_at + 3600
            services = hashMapOf("sv1" to Service().apply { name = "Cut"; price = 50000.0; count = 1; service_type_key = "cut" }) }
        val checkout = start(CheckoutEditActivity::class.java, CheckoutEditArgs(event, employee).createIntent(context))
        tap(checkout.findViewById(R.id.addDiscount_container))
        val list = next(checkout) as DiscountListActivity

        // Two new amount discounts, each under a key of its own.
        for ((name, amount) in listOf("Friends" to 3000L, "Family" to 5000L)) {
            tap(list.findViewById(R.id.fab_service))
            val detail = next(list) as DiscountDetailActivity
            // single() requires exactly one DiscountEditFragment, whose view holds the name and
            // amount fields.
            val amountTab = detail.supportFragmentManager.fragments.filterIsInstance<DiscountEditFragment>().single().requireView()
            amountTab.findViewById<TextView>(R.id.employee_name).text = name
            amountTab.findViewById<CurrencyEditText>(R.id.price).setValue(amount)
            tap(amountTab.findViewById(R.id.complete))
            assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        }
        // Discounts are saved under generated keys, so only the names are compared, as a set.
        val saved = (read("salon_discounts/s1") as Map<*, *>).values.map { (it as Map<*, *>)["name"] }
        assertEquals(setOf("Friends", "Family"), saved.toSet())
        val rows = list.findViewById<RecyclerView>(R.id.addList)
        // A manual measure and layout makes the RecyclerView bind its rows. Without it,
        // findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 3000)
        assertEquals(2, rows.adapter!!.itemCount)

        // Family's position is taken from the list's own data, since the shown order of the two is
        // not fixed.
        val family = list.allDiscountPairs.indexOfFirst { it.second.name == "Family" }
        // Selecting the row, then nextBtn, finishes the list with the pick as its result.
        tap(rows.findViewHolderForAdapterPosition(family)!!.itemView.findViewById(R.id.itemContainer))
        tap(list.findViewById(R.id.nextBtn))
        // Hands the list's result to the checkout, matched by the list's intent.
        shadowOf(checkout).receiveResult(list.intent, Activity.RESULT_OK, delivered(shadowOf(list).resultIntent))
        idle(500)
        tap(checkout.findViewById(R.id.goNextText))
        val confirm = shadowOf(checkout).nextStartedActivity
        assertEquals(CheckoutConfirmActivity::class.java.name, confirm.component!!.className)
        // The 50000 service minus the 5000 Family discount.
        assertEquals(45000.0, confirm.getDoubleExtra("INTENT_TOTAL_PRICE", 0.0), 0.0)
    }
}
