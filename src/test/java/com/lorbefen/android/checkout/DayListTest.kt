/*
 * Checks the checkout day list and the month list by day against checkouts and events seeded in
 * the store. Some tests make a checkout through the UI. They chain CheckoutEditActivity and
 * CheckoutConfirmActivity, handing each finished screen's result back with receiveResult in
 * reverse order. Other tests seed sales with no checkout, to show that these do not hide the day's
 * events. Totals are awaited with awaitReply before being asserted, because the lists fill from
 * the store after the screens open.
 */
package com.lorbefen.android.checkout

import android.app.Activity.RESULT_OK
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.CheckoutDayActivity
import com.lorbefen.android.MonthCheckoutActivity
import com.lorbefen.android.R
import com.lorbefen.android.ui.activity.CheckoutConfirmActivity
import com.lorbefen.android.ui.activity.CheckoutEditActivity
import com.lorbefen.android.ui.activity.ServiceListReorderActivity
import com.lorbefen.android.utils.ViewUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.DateFormat
import java.util.Date

class DayListTest : SalonTest() {
    /**
     * Seeds an event already linked to checkout co1, plus co1 itself: 50000 in cash, created now
     * so that it falls on today.
     */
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
        // The wait condition matches the assertion, so a timeout leaves the assertion to report
        // the actual text.
        awaitReply { total.text.toString() == ViewUtils.formatPrice(50000.0) }
        assertEquals(ViewUtils.formatPrice(50000.0), total.text.toString())
        // The events' share of the total is shown with a "+ " prefix.
        assertEquals("+ " + ViewUtils.formatPrice(50000.0), day.findViewById<TextView>(R.id.detail_sub_appointment_value).text.toString())
        assertTrue(visibleTexts(day).any { it.contains("Cut") })
    }

    @Test
    fun eventSavedWithoutACheckoutIsListed() {
        val main = enterSalon()
        seedEvent("c1") // saved as the app saves events: no checkout_key
        val day = openDay(main)
        awaitReply { visibleTexts(day).any { it.contains("Cut") } }
        assertTrue(visibleTexts(day).any { it.contains("Cut") })
    }

    /** A sale of the day that has no checkout yet does not hold back the day's events. */
    @Test
    fun eventIsListedBesideASaleWithoutACheckout() {
        val main = enterSalon()
        seedEvent("c1")
        // The sale has no checkout_key, which is the case under test.
        write("employee_sales/e1/sa1", mapOf("salon_key" to "s1", "employee_key" to "e1", "annotation" to "Shampoo",
            "sale_at" to System.currentTimeMillis() / 1000.0))
        val day = openDay(main)
        awaitReply { visibleTexts(day).any { it.contains("Cut") } }
        assertTrue(visibleTexts(day).any { it.contains("Cut") })
    }

    /** The row's checkout, paid and handed back: the day's total counts it. */
    @Test
    fun dayTotalCountsACheckoutMadeFromTheList() {
        val main = enterSalon()
        seedEvent("c1")
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        val day = openDay(main)
        tap(checkoutButton(day))
        // The request is peeked before next consumes it, so its intent is still available to
        // receiveResult later.
        val editRequest = shadowOf(day).peekNextStartedActivityForResult()
        val edit = next(day) as CheckoutEditActivity
        idle(1500)
        tap(edit.findViewById(R.id.goNextText))
        val confirmRequest = shadowOf(edit).peekNextStartedActivityForResult()
        val sheet = next(edit) as CheckoutConfirmActivity
        idle(1500)
        tap(sheet.findViewById(R.id.checkout_btn_container))
        awaitReply { sheet.isFinishing }
        // The confirm sheet's result goes back to the edit screen first. That makes the edit
        // screen finish, and its own result then goes back to the day list.
        shadowOf(edit).receiveResult(confirmRequest.intent, shadowOf(sheet).resultCode, delivered(shadowOf(sheet).resultIntent))
        idle(500)
        assertTrue(edit.isFinishing)
        shadowOf(day).receiveResult(editRequest.intent, shadowOf(edit).resultCode, delivered(shadowOf(edit).resultIntent))
        val total = day.findViewById<TextView>(R.id.today_sale_value)
        awaitReply { total.text.toString() == ViewUtils.formatPrice(50000.0) }
        assertEquals(ViewUtils.formatPrice(50000.0), total.text.toString())
    }

    /** The row's checkout -> Add service -> Perm ticked beside the booked Cut -> Done: the checkout lists both and their total. */
    @Test
    fun serviceAddedInTheCheckoutIsListedAndTotalled() {
        val main = enterSalon()
        seedEvent("c1")
        write("salon_customers/s1/c1", mapOf("name" to "Yuna"))
        // Cut is 50000 and Perm is 30000, so the checkout with both must total 80000.
        write("salon_services/s1/sv1", mapOf("name" to "Cut", "price" to 50000, "duration" to 3600, "salon_key" to "s1"))
        write("salon_services/s1/sv2", mapOf("name" to "Perm", "price" to 30000, "duration" to 5400, "salon_key" to "s1"))
        val day = openDay(main)
        tap(checkoutButton(day))
        val edit = next(day) as CheckoutEditActivity
        idle(1500)
        tap(edit.findViewById(R.id.addService_container))
        // The intent is peeked first because next then consumes it. The list's result is then
        // delivered with RESULT_OK.
        val listIntent = shadowOf(edit).peekNextStartedActivity()
        val list = next(edit) as ServiceListReorderActivity
        idle(1000)
        // The services RecyclerView sits inside the fragment tagged "list view".
        val services = list.supportFragmentManager.findFragmentByTag("list view")!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        tap(rows(services).first { texts(it).contains("Perm") }.findViewById(R.id.container))
        tap(list.findViewById(R.id.nextBtn))
        shadowOf(edit).receiveResult(listIntent, RESULT_OK, delivered(shadowOf(list).resultIntent))
        idle(1000)
        assertTrue(visibleTexts(edit).toString(), visibleTexts(edit).any { it.contains("Perm") })
        // The total is the booked Cut plus the added Perm: 50000 + 30000 = 80000.
        assertEquals(ViewUtils.formatCurrency(80000.0), edit.findViewById<TextView>(R.id.resultPriceTxt).text.toString())
    }

    /** Checkout tab -> a day's header -> that month's list by day -> the day's list. */
    @Test
    fun monthListFromTheCheckoutTabOpensTheDay() {
        seedCheckedOut()
        val main = openTab(R.id.tab_checkouts)
        val tab = main.findViewById<RecyclerView>(R.id.checkout_list)
        // The tab's day header shows today's date in the FULL format.
        val today = DateFormat.getDateInstance(DateFormat.FULL).format(Date())
        awaitReply { rows(tab).any { texts(it).contains(today) } }
        tap(rows(tab).first { texts(it).contains(today) })
        val month = next(main) as MonthCheckoutActivity
        val list = month.findViewById<RecyclerView>(R.id.monthCheckoutList)
        // The row is searched again on each call, because rows are rebound as data arrives.
        fun dayRow(): View? = rows(list).firstOrNull { row -> texts(row).contains(ViewUtils.formatPrice(50000.0)) }
        awaitReply { dayRow() != null }
        assertTrue(visibleTexts(month).any { it.contains("Cut") })
        tap(dayRow()!!)
        val day = next(month) as CheckoutDayActivity
        val total = day.findViewById<TextView>(R.id.today_sale_value)
        awaitReply { total.text.toString() == ViewUtils.formatPrice(50000.0) }
        assertEquals(ViewUtils.formatPrice(50000.0), total.text.toString())
    }

    /** The month's list by day (opened as the checkout tab's day header opens it), with a sale of the month that has no checkout yet. */
    @Test
    fun monthListShowsTheDayBesideASaleWithoutACheckout() {
        val main = enterSalon()
        seedCheckedOut()
        write("employee_sales/e1/sa1", mapOf("salon_key" to "s1", "employee_key" to "e1", "annotation" to "Shampoo",
            "sale_at" to System.currentTimeMillis() / 1000.0))
        val today = java.util.Calendar.getInstance()
        // Calendar.MONTH is 0-based, so 1 is added to give the calendar month number the args
        // take.
        val month = start(MonthCheckoutActivity::class.java, com.lorbefen.android.utils.MonthCheckoutArgs(employee,
            today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1).createIntent(main))
        awaitReply { visibleTexts(month).any { it.contains("Cut") } }
        assertTrue(visibleTexts(month).any { it.contains("Cut") })
    }
}
