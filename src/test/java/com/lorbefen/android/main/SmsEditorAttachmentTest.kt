/*
 * Checks the SMS editor's attachment rows for a my message opened from Home, using two messages.
 * The first has an editable coupon and a booking link: the test walks editor, coupon detail,
 * result back, then send. Results pass between the activities by hand through the shadows, since
 * Robolectric does not route them itself. The second message has fixed attachments, and its link
 * button must open a view intent on the booking link.
 */
package com.lorbefen.android.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.ui.activity.CouponDetailActivity
import com.lorbefen.android.ui.activity.SmsEditorActivity
import com.lorbefen.android.utils.MainTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SmsEditorAttachmentTest : MainScreenTest() {

    /**
     * Looked up on each call, so later checks read the editor's current list.
     */
    private fun rows(screen: Activity): RecyclerView = screen.findViewById(R.id.attachment_recycler)

    @Test
    fun theCouponOfAMyMessageIsEditedAndSentWithTheBookingLink() {
        // A discount value of 0.1 with value_as_rate true is shown as "10%" after the discount
        // name.
        write("employee_action_items/e1/a1", mapOf("title" to "Welcome", "recent_used_at" to 1.0, "message_format" to mapOf(
            "format" to "See you soon", "attachment_types" to listOf("book_link"),
            "coupon" to mapOf("discount" to mapOf("name" to "First visit", "value" to 0.1, "value_as_rate" to true), "period" to 604800.0))))
        // The domain comes from constantDb. The link built from it adds the designer path and eid
        // of the current employee, e1.
        write("system/employee_home_domain", mapOf("domain" to "https://book.test"), constantDb)
        val main = openMain()
        val cards = tab(main, MainTab.HOME_TAB)!!.requireView().findViewById<RecyclerView>(R.id.myMessage_recycler)
        // With a single message stored, the first card is a1.
        tap(cards.getChildAt(0))
        val editor = next(main) as SmsEditorActivity
        idle(500)

        val list = rows(editor)
        // Two rows, the booking link and the coupon, with the coupon at index 1.
        assertEquals(2, list.adapter!!.itemCount)
        val couponRow = list.getChildAt(1)
        assertTrue(couponRow.findViewById<TextView>(R.id.coupon_desc).text.startsWith("First visit 10%"))

        tap(couponRow)
        // The detail screen is started with the intent the editor sent, so it opens on the same
        // coupon.
        val detail = start(CouponDetailActivity::class.java, delivered(shadowOf(editor).nextStartedActivity)!!)
        detail.findViewById<TextView>(R.id.description_text).text = "Second visit"
        tap(detail.findViewById(R.id.completeLayout))
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // Hands the detail's result to the editor, matched by the detail's intent, as Android
        // would when the detail finishes.
        shadowOf(editor).receiveResult(detail.intent, Activity.RESULT_OK, delivered(shadowOf(detail).resultIntent))
        idle()
        // Only the name changed, so the rate part still reads 10%.
        assertTrue(rows(editor).getChildAt(1).findViewById<TextView>(R.id.coupon_desc).text.startsWith("Second visit 10%"))

        // No customer: the text goes to the share sheet, the link after it, then the coupon card.
        tap(editor.findViewById(R.id.send_button))
        // With no customer, send starts a chooser, and the message text sits in the wrapped
        // intent's EXTRA_TEXT.
        val sent = shadowOf(editor).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Expected order: format text, a space, the link, a blank line, a "Coupon" heading, then
        // the edited coupon line. sent is the failure message, so a mismatch shows the actual
        // text.
        assertTrue(sent, sent.startsWith("See you soon https://book.test/designer/?eid=e1\n\nCoupon\nSecond visit 10%"))
        // The sent message of the employee's own keeps the new coupon.
        assertEquals("Second visit", (read("employee_action_items/e1/a1/message_format/coupon/discount") as Map<*, *>)["name"])
    }

    /** A message whose attachments can't be edited: the booking link's button opens the link and the link stays. */
    @Test
    fun theLinkButtonOfAMessageWithFixedAttachmentsOpensTheLink() {
        write("employee_action_items/e1/a1", mapOf("title" to "Book again", "recent_used_at" to 1.0, "message_format" to mapOf(
            "format" to "Book your next visit", "attachment_types" to listOf("book_link"), "disable_edit_attachment" to true)))
        write("system/employee_home_domain", mapOf("domain" to "https://book.test"), constantDb)
        val main = openMain()
        tap(tab(main, MainTab.HOME_TAB)!!.requireView().findViewById<RecyclerView>(R.id.myMessage_recycler).getChildAt(0))
        val editor = next(main) as SmsEditorActivity
        idle(500)

        // Index 0, because the link is the only attachment.
        tap(rows(editor).getChildAt(0).findViewById(R.id.btn_link_layout))
        val opened = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened?.action)
        // The full booking link is the view intent's data.
        assertEquals("https://book.test/designer/?eid=e1", opened.dataString)
        // Still one row: opening the link does not remove it.
        assertEquals(1, rows(editor).adapter!!.itemCount)
    }
}
