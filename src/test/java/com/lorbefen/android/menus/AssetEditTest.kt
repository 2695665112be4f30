/*
 * Exercises the customer asset editor reached from the asset detail screen: a ticket's count and
 * expiry, a prepaid's removal, and the fund total. Each test stores the asset, opens the detail
 * with a view model from CheckoutHelper, and taps the card to reach the editor. It then acts and
 * waits for the editor to finish. Finally it checks the stored value, the single log entry, and
 * the detail screen's log rows. signedInSalon sets the salon, employees and customer record whose
 * keys all the stored paths use.
 */
package com.lorbefen.android.menus

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.AppTest
import com.lorbefen.android.AssetDetailActivity
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerAssetViewModel
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.model.TicketEventUsage
import com.lorbefen.android.picker.DateTimePickerView
import com.lorbefen.android.ui.activity.AssetEditActivity
import com.lorbefen.android.utils.AssetDetailArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.ProductCategory
import com.lorbefen.android.utils.ViewUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** [assets] asset edit: a ticket's remaining count, a prepaid's "prohibit use", the fund total; each logged. */
class AssetEditTest : AppTest() {
    /**
     * Passed to every detail screen. Its fund of 1000 matches the stored fund the fund test
     * changes.
     */
    private val customer = Customer().apply { key = "c1"; name = "Mina"; fund = 1000.0 }

    @Before
    fun signedInSalon() {
        // Salon s1 and employee e1 are set before any screen starts, and the paths written and
        // read below are keyed by them.
        App.setCurrentSalon(SalonPair("s1", Salon().apply { key = "s1"; name = "Salon"; currency_code = "KRW" }))
        App.setLoggedEmployee(Employee().apply { name = "Jo" }, "e1")
        App.setCurrentEmployee(Employee().apply { name = "Jo" }, "e1")
        write("salon_customers/s1/c1", mapOf("name" to "Mina", "fund" to 1000.0))
    }


    /** The asset screen as the customer screen opens it, then its editor (a card tap). */
    private fun edit(model: CustomerAssetViewModel): Pair<AssetDetailActivity, AssetEditActivity> {
        // Builds the detail intent as the customer screen would. The editor is whatever activity
        // the card tap starts.
        val detail = start(AssetDetailActivity::class.java, AssetDetailArgs(model, App.getLoggedEmployeePair().employee, customer, null).createIntent(context))
        tap(detail.findViewById(R.id.card_layout))
        return detail to next(detail) as AssetEditActivity
    }

    /**
     * Counts the log rows the detail screen lists.
     */
    private fun logCount(detail: Activity) = detail.findViewById<RecyclerView>(R.id.eventList).adapter!!.itemCount

    @Test
    fun ticketRemainingCountIsPickedAndSaved() {
        // max_count 10 with one usage of count 3 leaves 7 remaining, which is what the editor
        // shows.
        write("salon_customer_tickets/s1/c1/t1", mapOf("name" to "Ten cuts", "max_count" to 10, "init_max_count" to 10,
                "salon_key" to "s1", "customer_key" to "c1", "event_usages" to mapOf("u1" to mapOf("checkout_key" to "k1", "count" to 3))))
        val ticket = Ticket().apply { key = "t1"; name = "Ten cuts"; max_count = 10; init_max_count = 10
            event_usages = hashMapOf("u1" to TicketEventUsage().apply { checkout_key = "k1"; count = 3 }) }
        val (detail, edit) = edit(CheckoutHelper().createAssetViewModel(ticket))
        val count = edit.findViewById<TextView>(R.id.occurrence_value)
        // 10 − 3 = 7 remaining.
        assertEquals(String.format(context.getString(R.string.value_times_s), 7), count.text.toString())

        // Done without turning the wheel keeps the count; one row down adds one.
        tap(edit.findViewById(R.id.occurrence_container))
        // The last popup root is the wheel just opened. Tapping done unchanged must leave 7.
        tap(popupRoots().last().findViewById(R.id.doneButton))
        assertEquals(String.format(context.getString(R.string.value_times_s), 7), count.text.toString())
        tap(edit.findViewById(R.id.occurrence_container))
        val popup = popupRoots().last()
        turnWheelOneRowDown(popup, ::idle)
        tap(popup.findViewById(R.id.doneButton))
        // One row down raises the remaining count to 8.
        assertEquals(String.format(context.getString(R.string.value_times_s), 8), count.text.toString())

        tap(edit.findViewById(R.id.settingTextBtnContainer))
        awaitReply(::idle) { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // 8 remaining plus 3 used gives a stored max_count of 11, and the log records the same 11.
        assertEquals(11L, (read("salon_customer_tickets/s1/c1/t1/max_count") as Number).toLong())
        // single() requires exactly one log entry for the save.
        val log = (read("ticket_logs/t1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(11L, (log["max_count"] as Number).toLong())
        assertEquals(1, logCount(detail))
    }

    @Test
    fun ticketExpiryIsMovedOnTheDateWheelAndSaved() {
        // Expiry in seconds since the epoch, 30 × 86400 seconds from now.
        val expiry = System.currentTimeMillis() / 1000.0 + 30 * 86400 // a month from now
        write("salon_customer_tickets/s1/c1/t1", mapOf("name" to "Ten cuts", "max_count" to 10, "init_max_count" to 10,
                "salon_key" to "s1", "customer_key" to "c1", "expired_at" to expiry))
        val ticket = Ticket().apply { key = "t1"; name = "Ten cuts"; max_count = 10; init_max_count = 10; expired_at = expiry }
        val (_, edit) = edit(CheckoutHelper().createAssetViewModel(ticket))

        // The day wheel opens on the expiry; one row down is the day after.
        tap(edit.findViewById(R.id.usage_period_container))
        val popup = popupRoots().last()
        // Turns the picker's first child wheel, the day one.
        turnWheelOneRowDown(popup, ::idle, popup.findViewById<DateTimePickerView>(R.id.date_time_picker).getChildAt(0))
        tap(popup.findViewById(R.id.poptip_button_container))
        tap(edit.findViewById(R.id.settingTextBtnContainer))
        awaitReply(::idle) { edit.isFinishing }
        // Compares formatted dates rather than raw seconds, so only the day is checked: one later
        // than the original expiry.
        assertEquals(ViewUtils.formatDateWithPattern(expiry + 86400, "yyyy-MM-dd"),
                ViewUtils.formatDateWithPattern((read("salon_customer_tickets/s1/c1/t1/expired_at") as Number).toDouble(), "yyyy-MM-dd"))
    }

    @Test
    fun prohibitUseRemovesThePrepaid() {
        write("salon_customer_prepaids/s1/c1/p1", mapOf("name" to "Gold", "balance_price" to 50000.0,
                "initial_balance_price" to 50000.0, "salon_key" to "s1", "customer_key" to "c1"))
        val (detail, edit) = edit(CheckoutHelper().createAssetViewModel(Prepaid().apply { key = "p1"; name = "Gold"; balance_price = 50000.0 }))
        tap(edit.findViewById(R.id.delete_btn_container))
        // Confirms the removal with the dialog's positive button.
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        awaitReply(::idle) { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The prepaid stays stored, marked with removed_reason "delete", and its log entry has
        // type "delete".
        assertEquals("delete", read("salon_customer_prepaids/s1/c1/p1/removed_reason"))
        assertEquals("delete", ((read("prepaid_logs/p1") as Map<*, *>).values.single() as Map<*, *>)["type"])
        // Resuming the detail makes it reload, so the removed prepaid's name shows struck through.
        reopen(detail)
        val name = detail.findViewById<TextView>(R.id.main_text)
        assertTrue(name.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(1, logCount(detail))
    }

    @Test
    fun fundTotalIsModified() {
        // A fund has no stored asset record of its own. The model is built directly with the
        // current total of 1000.
        val fund = CustomerAssetViewModel().apply { asset_type = ProductCategory.fund; main_value = 1000.0; main_text = "Fund"; key = "fund" }
        val (detail, edit) = edit(fund)
        edit.findViewById<CurrencyEditText>(R.id.priceEditText).setValue(5000)
        edit.findViewById<TextView>(R.id.changes_note).text = "gift"
        tap(edit.findViewById(R.id.settingTextBtnContainer))
        awaitReply(::idle) { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The total is set to 5000, and the logged change is 5000 − 1000 = 4000.
        assertEquals(5000.0, (read("salon_customers/s1/c1/fund") as Number).toDouble(), 0.0)
        val log = (read("fund_logs/c1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(4000.0, (log["changed_fund"] as Number).toDouble(), 0.0)
        assertEquals(1, logCount(detail))
    }
}
