package com.lorbefen.android.settings

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.AuthWebLink
import com.lorbefen.android.ui.activity.EmptyWebViewActivityAlter
import com.lorbefen.android.ui.activity.NotificationChannelSettingActivity
import com.lorbefen.android.ui.activity.NotificationSettingActivity
import com.lorbefen.android.ui.activity.ShareBookingLinkActivity
import com.lorbefen.android.ui.fragment.ShowQRCode
import com.lorbefen.android.utils.JavaScriptBridge
import com.lorbefen.android.utils.LorbefenAuthWebLinkActivity
import com.lorbefen.android.utils.ShareBookingLinkArgs
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.ShareEventViewModel
import com.lorbefen.android.utils.ShareEditActivityArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Notification settings, the booking-link sheet with its QR code, and the web screens. */
class SharingTest : SalonScreenTest() {
    private val constantUrl = "https://sample-prod-constant.firebaseio.example/"
    private val link = "https://book.example/salon1"

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun notificationSettingsShowTheSalonsChoicesAndOpenAuthLinks() {
        write("alarm_setting_types/salon", mapOf(
            "b" to mapOf("index" to 2, "name" to "Reminder", "activity_type" to "reminder",
                "auth_web_link" to mapOf("title" to "Kakao", "path" to "about:blank")),
            "a" to mapOf("index" to 1, "name" to "Thanks", "activity_type" to "thanks")), constantUrl)
        write("salon_alarms/$salonKey/reminder", mapOf("key" to "reminder", "activity_type" to "reminder", "is_on" to true))
        openMain()
        val settings = openRow(R.id.row_notification_setting) as NotificationSettingActivity
        idle(1000)
        val list = settings.findViewById<RecyclerView>(R.id.addList)
        assertEquals("types read: " + read("alarm_setting_types/salon", constantUrl), 2, list.adapter!!.itemCount)
        val items = rows(list)
        assertEquals(listOf("Thanks", "Reminder"), items.map { it.findViewById<TextView>(R.id.nameText).text.toString() })
        assertEquals(listOf("OFF", "ON"), items.map { it.findViewById<TextView>(R.id.statusText).text.toString() })

        // A type without a web link does nothing; one with a link opens it.
        click(items[0].findViewById(R.id.itemContainer))
        assertEquals(null, shadowOf(settings).peekNextStartedActivity())
        click(items[1].findViewById(R.id.itemContainer))
        val web = next(settings) as LorbefenAuthWebLinkActivity
        assertEquals("about:blank", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        click(settings.findViewById(R.id.channel_item_layout))
        assertEquals(NotificationChannelSettingActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun authWebPageCommandsReachTheApp() {
        openMain()
        val web = start(LorbefenAuthWebLinkActivity::class.java,
            Intent().putExtra("AUTH_WEB_LINK", AuthWebLink().apply { title = "Guide"; path = "about:blank" }))
        val bridge = shadowOf(web.findViewById<WebView>(R.id.webview)).getJavascriptInterface("callbackHandler") as JavaScriptBridge

        bridge.postMessage("""{"type":"toggleLoadingIndicator","return_fn":"f","params":{"is_on":"true"}}""")
        idle()
        assertEquals(View.VISIBLE, web.findViewById<View>(R.id.Progress).visibility)

        bridge.postMessage("""{"type":"presentWebView","return_fn":"f","params":{"url_path":"about:blank#terms"}}""")
        idle()
        val page = next(web) as EmptyWebViewActivityAlter
        assertEquals("about:blank#terms", page.intent.getStringExtra("URL_STRING"))

        bridge.postMessage("""{"type":"shareUrl","return_fn":"f","params":{"url_path":"about:blank#share"}}""")
        idle()
        val chooser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("about:blank#share", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))

        // A message that is not JSON is dropped.
        bridge.postMessage("not json")
        bridge.postMessage("""{"type":"dismiss","return_fn":"f"}""")
        idle(1000)
        assertTrue(web.isFinishing)
    }

    @Test
    fun bookingLinkSheetEnablesCopiesAndShowsQr() {
        openMain()
        write("employee_settings/$employeeKey", mapOf("is_enable_booking" to false))
        ShareBookingLinkArgs(link, "Book at Hair Room $link", "+821012345678", null).startActivity(main)
        val sheet = next(main) as ShareBookingLinkActivity
        idle(1000)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.disabledLayout).visibility)
        click(sheet.findViewById(R.id.activate_btn))
        idle(1000)
        assertEquals(true, map("employee_settings/$employeeKey")["is_enable_booking"])
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.disabledLayout).visibility)

        click(sheet.findViewById(R.id.sms_container))
        val sms = shadowOf(sheet).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:+821012345678", sms.dataString)
        assertEquals("Book at Hair Room $link", sms.getStringExtra("sms_body"))

        click(sheet.findViewById(R.id.copy_container))
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Book at Hair Room $link", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(sheet).nextStartedActivity.action)

        click(sheet.findViewById(R.id.qr_container))
        val qr = next(sheet) as ShowQRCode
        idle(1000)
        click(qr.findViewById(R.id.saveButton))
        val share = shadowOf(qr).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", share.type)
        val uri = share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(context.packageName + ".provider", uri.authority)
        assertTrue(java.io.File(android.os.Environment.getExternalStorageDirectory(), "QRCode/qrcode").length() > 100)
    }

    @Test
    fun eventShareCardShowsTheBooking() {
        openMain()
        val begin = (System.currentTimeMillis() / 1000 + 3600).toDouble()
        val share = ShareEventViewModel().apply {
            event = Event().apply { begin_at = begin; end_at = begin + 3600; salon_key = salonKey; employee_key = employeeKey; customer_key = "c1" }
            customer = Customer().apply { name = "Park" }
            employee = Employee().apply { name = "Kim" }
        }
        // The booking popup's share button opens the card.
        ShareEditActivityArgs(share, null).start(main)
        val card = next(main)
        idle(1000)
        assertTrue(visibleTexts(card).contains("Park"))
    }

    @Test
    fun kakaoGuideButtonSendsTheGuideToTheEmployeesPhone() {
        write("system/is_enable_paid_feature_guide_via_kko", true, constantUrl)
        openMain()
        com.lorbefen.android.utils.ViewUtils.showPermissionsPopup(main.findViewById(R.id.tab_settings), "Plus", "Guide", "OK", main)
        idle(1000)
        val kakao = popup(R.id.kakaoBtnLayout)
        assertEquals(View.VISIBLE, kakao.visibility)
        write("salon_employees/$salonKey/$employeeKey/phone", "+821012345678")
        click(kakao)
        idle(1000)
        assertEquals("\u2705", ShadowToast.getTextOfLatestToast())
    }
}
