/*
 * Covers notification settings, the auth web page and its message bridge, the booking-link sheet,
 * share cards, the locked-feature guide, message covers and memo pictures. All of them are reached
 * after openMain. Before a screen opens, its data is written to the salon database or, for
 * service-wide lists and flags, to a second database at constantUrl. Web pages are driven through
 * the JavaScriptBridge the WebView exposes: a test posts JSON messages and reads each answer from
 * the last loaded javascript: URL. Saved pictures are decoded back from storage, and the QR code
 * is scanned, to check what they show.
 */
package com.lorbefen.android.settings

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.model.AuthWebLink
import com.lorbefen.android.ui.activity.CoverEditActivity
import com.lorbefen.android.ui.activity.EmptyWebViewActivityAlter
import com.lorbefen.android.ui.activity.ImageActivity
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
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.model.Memo
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.model.ShareEventViewModel
import com.lorbefen.android.utils.ShareEditActivityArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Notification settings, the booking-link sheet with its QR code, and the web screens. */
class SharingTest : SalonScreenTest() {
    /**
     * The second database, passed to write and read for service-wide data.
     */
    private val constantUrl = "https://sample-prod-constant.firebaseio.example/"
    /**
     * The link that the booking sheet sends and that its QR code must encode.
     */
    private val link = "https://book.example/salon1"

    /**
     * Lays the list out in a 1080 by 1920 box so rows exist, then returns the attached children.
     * Rows beyond that box are not returned.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun notificationSettingsShowTheSalonsChoicesAndOpenAuthLinks() {
        // Written out of order (b has index 2, a has index 1), so listing by index gives Thanks
        // and then Reminder.
        write("alarm_setting_types/salon", mapOf(
            "b" to mapOf("index" to 2, "name" to "Reminder", "activity_type" to "reminder",
                "auth_web_link" to mapOf("title" to "Kakao", "path" to "about:blank")),
            "a" to mapOf("index" to 1, "name" to "Thanks", "activity_type" to "thanks")), constantUrl)
        // Only reminder has a salon alarm, and it is on. Thanks has none, so it shows OFF.
        write("salon_alarms/$salonKey/reminder", mapOf("key" to "reminder", "activity_type" to "reminder", "is_on" to true))
        openMain()
        val settings = openRow(R.id.row_notification_setting) as NotificationSettingActivity
        idle(1000)
        val list = settings.findViewById<RecyclerView>(R.id.addList)
        // The message includes what the second database holds, to show whether the types were
        // there at all.
        assertEquals("types read: " + read("alarm_setting_types/salon", constantUrl), 2, list.adapter!!.itemCount)
        val items = rows(list)
        assertEquals(listOf("Thanks", "Reminder"), items.map { it.findViewById<TextView>(R.id.nameText).text.toString() })
        assertEquals(listOf("OFF", "ON"), items.map { it.findViewById<TextView>(R.id.statusText).text.toString() })

        // A type without a web link does nothing; one with a link opens it.
        tap(items[0].findViewById(R.id.itemContainer))
        // peek leaves the queue as it is, so the later nextStartedActivity still sees only later
        // starts.
        assertEquals(null, shadowOf(settings).peekNextStartedActivity())
        tap(items[1].findViewById(R.id.itemContainer))
        val web = next(settings) as LorbefenAuthWebLinkActivity
        // The linked screen loads the path from the type's auth_web_link.
        assertEquals("about:blank", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        tap(settings.findViewById(R.id.channel_item_layout))
        assertEquals(NotificationChannelSettingActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun notificationScreensListTheKindsTheServiceShips() {
        openMain()
        val settings = openRow(R.id.row_notification_setting) as NotificationSettingActivity
        idle(1000)
        assertTrue(visibleTexts(settings).containsAll(listOf("Booking made", "Booking reminder")))
        tap(settings.findViewById(R.id.channel_item_layout))
        val channels = next(settings) as NotificationChannelSettingActivity
        idle(1000)
        assertTrue(visibleTexts(channels).toString(), visibleTexts(channels).containsAll(listOf("SMS", "Text message", "Email")))
    }

    @Test
    fun authWebPageCommandsReachTheApp() {
        openMain()
        val web = start(LorbefenAuthWebLinkActivity::class.java,
            Intent().putExtra("AUTH_WEB_LINK", AuthWebLink().apply { title = "Guide"; path = "about:blank" }))
        // The page reaches the app through the object registered as callbackHandler, so posting to
        // it acts as the page would.
        val bridge = shadowOf(web.findViewById<WebView>(R.id.webview)).getJavascriptInterface("callbackHandler") as JavaScriptBridge

        // is_on arrives as the string true, and the progress view becomes visible.
        bridge.postMessage("""{"type":"toggleLoadingIndicator","return_fn":"f","params":{"is_on":"true"}}""")
        idle()
        assertEquals(View.VISIBLE, web.findViewById<View>(R.id.Progress).visibility)

        bridge.postMessage("""{"type":"presentWebView","return_fn":"f","params":{"url_path":"about:blank#terms"}}""")
        idle()
        // presentWebView opens a separate web screen that loads url_path.
        val page = next(web) as EmptyWebViewActivityAlter
        val pageRoot = page.findViewById<android.view.ViewGroup>(R.id.rootView)
        val pageView = (0 until pageRoot.childCount).map { pageRoot.getChildAt(it) }.filterIsInstance<WebView>().single()
        assertEquals("about:blank#terms", shadowOf(pageView).lastLoadedUrl)
        tap(page.findViewById(R.id.settingTextBtn))
        // That screen's share button puts the page's URL into a chooser intent.
        assertEquals("about:blank#terms", shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        tap(page.findViewById(R.id.backBtn))
        assertTrue(page.isFinishing)

        bridge.postMessage("""{"type":"shareUrl","return_fn":"f","params":{"url_path":"about:blank#share"}}""")
        idle()
        val chooser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("about:blank#share", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))

        // A message that is not JSON is dropped.
        bridge.postMessage("not json")
        // After the dropped message the bridge still handles the next one, and dismiss finishes
        // the page.
        bridge.postMessage("""{"type":"dismiss","return_fn":"f"}""")
        idle(1000)
        assertTrue(web.isFinishing)
    }

    @Test
    fun authWebPageGetsTheEmployeeATokenAndFunctionResults() {
        write("feeds/f1", mapOf("title" to "Spring sale", "os_type" to "android"), constantUrl)
        openMain()
        val web = start(LorbefenAuthWebLinkActivity::class.java,
            Intent().putExtra("AUTH_WEB_LINK", AuthWebLink().apply { title = "Guide"; path = "about:blank" }))
        val view = web.findViewById<WebView>(R.id.webview)
        val bridge = shadowOf(view).getJavascriptInterface("callbackHandler") as JavaScriptBridge
        // Each answer goes back to the page as a call of its return function.
        fun answer(message: String): String { bridge.postMessage(message); idle(1000); return shadowOf(view).lastLoadedUrl }

        val membership = answer("""{"type":"getEmployeeMembership","return_fn":"m"}""")
        // The membership answer carries the salon and employee keys from openMain.
        assertTrue(membership, membership.contains("\"salon_key\":\"$salonKey\"") && membership.contains("\"employee_key\":\"$employeeKey\""))
        val token = answer("""{"type":"getToken","return_fn":"t"}""")
        // The token goes in as a quoted string argument of t and has at least two dots, the shape
        // of a JSON web token.
        assertTrue(token, token.startsWith("javascript:t('") && token.count { it == '.' } >= 2)
        // callFirebaseFn calls the named function with the inner params. The feed written to the
        // second database must come back in the answer.
        val feeds = answer("""{"type":"callFirebaseFn","return_fn":"c","params":{"id":"1","fn":"onCallAppFeedList","params":{"os_type":"android"}}}""")
        assertTrue(feeds, feeds.startsWith("javascript:c(") && feeds.contains("Spring sale"))

        bridge.postMessage("""{"type":"presentMailForm","return_fn":"f","params":{"email":"help@example.com","subject":"Hi","text":"Body"}}""")
        idle()
        // The mail form arrives wrapped in a chooser, and the inner intent carries the address and
        // subject.
        val mail = shadowOf(web).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun facebookShareMissionAddsASeatOnlyWhenPosted() {
        openMain()
        val web = start(LorbefenAuthWebLinkActivity::class.java,
            Intent().putExtra("AUTH_WEB_LINK", AuthWebLink().apply { title = "Mission"; path = "about:blank" }))
        val view = web.findViewById<WebView>(R.id.webview)
        val bridge = shadowOf(view).getJavascriptInterface("callbackHandler") as JavaScriptBridge
        // has_reward is passed as a string, as all the bridge's params are here.
        bridge.postMessage("""{"type":"executeMissionViralViaFacebook","return_fn":"fb","params":{"path":"about:blank","msg":"Join us","has_reward":"true"}}""")
        idle(1000)
        // No Facebook app here: the share is cancelled and the page hears so; nothing is rewarded.
        assertEquals("javascript:fb('false');", shadowOf(view).lastLoadedUrl)
        assertEquals(null, read("salons/$salonKey/completed_quests"))
        // Posted: the quest is recorded and the salon gets a seat.
        com.facebook.share.widget.ShareDialog.completeShareForTests(web, "post1")
        idle(1000)
        @Suppress("UNCHECKED_CAST")
        val quest = (read("salons/$salonKey/completed_quests") as Map<String, Map<String, Any?>>).values.single()
        assertEquals("fb_share_lorbefen_homepage", quest["quest_key"])
        assertEquals(employeeKey, quest["employee_key"])
        // The salon's seat count reads 2 after the reward.
        assertEquals(2L, (read("salons/$salonKey/max_employee_count") as Number).toLong())
        assertEquals("javascript:fb('true');", shadowOf(view).lastLoadedUrl)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bookingLinkSheetEnablesCopiesAndShowsQr() {
        openMain()
        // Booking is turned off before the sheet opens, so the disabled layout must show.
        write("employee_settings/$employeeKey", mapOf("is_enable_booking" to false))
        ShareBookingLinkArgs(link, "Book at Hair Room $link", "+821012345678", null).startActivity(main)
        val sheet = next(main) as ShareBookingLinkActivity
        idle(1000)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.disabledLayout).visibility)
        // Activating writes is_enable_booking as true and hides the disabled layout.
        tap(sheet.findViewById(R.id.activate_btn))
        idle(1000)
        assertEquals(true, map("employee_settings/$employeeKey")["is_enable_booking"])
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.disabledLayout).visibility)

        tap(sheet.findViewById(R.id.sms_container))
        val sms = shadowOf(sheet).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // The SMS goes to the phone passed in the args, with the full message as its body.
        assertEquals("smsto:+821012345678", sms.dataString)
        assertEquals("Book at Hair Room $link", sms.getStringExtra("sms_body"))

        tap(sheet.findViewById(R.id.copy_container))
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Book at Hair Room $link", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Copying also opens a chooser to share the same text.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(sheet).nextStartedActivity.action)

        tap(sheet.findViewById(R.id.qr_container))
        val qr = next(sheet) as ShowQRCode
        idle(1000)
        tap(qr.findViewById(R.id.saveButton))
        val share = shadowOf(qr).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", share.type)
        val uri = share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The picture is shared through the app's provider, whose authority is the package name
        // plus .provider.
        assertEquals(context.packageName + ".provider", uri.authority)
        val png = java.io.File(android.os.Environment.getExternalStorageDirectory(), "QRCode/qrcode")
        // More than 100 bytes shows a real image rather than an empty file.
        assertTrue(png.length() > 100)
        // The shared picture is the code as the screen draws it: a scanner reads the link from it.
        val picture = android.graphics.BitmapFactory.decodeFile(png.path)
        val pixels = IntArray(picture.width * picture.height).also { picture.getPixels(it, 0, picture.width, 0, 0, picture.width, picture.height) }
        // Every pixel goes to the scanner, which must read back exactly the link.
        assertEquals(link, MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(picture.width, picture.height, pixels)))).text)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eventShareCardShowsTheBookingAndSavesItsPicture() {
        openMain()
        // In seconds: the booking begins an hour from now and lasts an hour.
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
        // Share saves the card as a PNG picture that shows it.
        shadowOf(card.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(card.findViewById(R.id.ll_share))
        // single() proves that exactly one file was written, and its name must start with the
        // customer's name.
        val png = java.io.File(android.os.Environment.getExternalStorageDirectory(), "SalonEvent").listFiles()!!.single()
        assertTrue(png.name, png.name.startsWith("Park_") && png.name.endsWith(".png"))
        val saved = android.graphics.BitmapFactory.decodeFile(png.path)
        val pixels = IntArray(saved.width * saved.height).also { saved.getPixels(it, 0, saved.width, 0, 0, saved.width, saved.height) }
        // A black pixel somewhere shows that the card was drawn into the file.
        assertTrue(pixels.any { it == android.graphics.Color.BLACK })
    }

    /** Taps the row showing [text] (its nearest clickable view). */
    private fun tapText(activity: android.app.Activity, text: String) {
        // Depth-first search for a shown TextView with exactly this text. The first match in child
        // order wins.
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text && v.isShown) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var view = find(activity.window.decorView) ?: error("no \"$text\" on ${activity.javaClass.simpleName}")
        // Walks up to the nearest ancestor with a click listener, since rows take taps on their
        // container. If no view up to the root has one, the cast of the root's parent fails.
        while (!view.hasOnClickListeners()) view = view.parent as View
        tap(view)
    }

    @Test
    fun lockedFeatureOffersTheKakaoGuideSentOnlyToAPhone() {
        // The service-wide flag that offers the guide is set in the second database.
        write("system/is_enable_paid_feature_guide_via_kko", true, constantUrl)
        write("salon_customers/$salonKey/c1", mapOf("name" to "Lee", "phone" to "+821012345678", "salon_key" to salonKey))
        openMain()
        // The salon's licence shows the feature without enabling it, so the asset row is there but locked.
        DataService().getEmployeePermissionRef()!!.child("features/ticket_and_prepaid").setValue(mapOf("is_enable" to false, "is_visible" to true))
        idle(1000)
        // The fund layout opens the customer picker, where Lee's row is chosen.
        tap(main.findViewById(R.id.fund_layout_horizontal))
        val select = next(main)
        idle(1000)
        tapText(select, "Lee")
        val detail = next(select)
        idle(1000)
        // Without the ticket_and_prepaid feature the asset button opens the guide popup.
        tap(detail.findViewById(R.id.add_asset_bt))
        // The guide popup shows the permission-denied text.
        assertEquals(context.getString(R.string.permission_deny_desc), (popup(R.id.poptip_body_content) as TextView).text.toString())
        val kakao = popup(R.id.kakaoBtnLayout)
        assertEquals(View.VISIBLE, kakao.visibility)
        // The employee has no phone: the guide can't be sent and the popup stays.
        tap(kakao)
        idle(1000)
        // This toast is the one for a send that fails. The button still being attached means the
        // popup did not close.
        assertEquals("\uD83D\uDE35\u200D\uD83D\uDCAB", ShadowToast.getTextOfLatestToast())
        assertTrue(kakao.isAttachedToWindow)
        // With a phone on the employee node, the second tap sends, and a different toast shows.
        write("salon_employees/$salonKey/$employeeKey/phone", "+821012345678")
        tap(kakao)
        idle(1000)
        assertEquals("\u2705", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun savedMessageCoverIsEditedFromItsPopup() {
        write("employee_action_items/$employeeKey/a1", mapOf("title" to "Old note", "emoji" to "x", "recent_used_at" to 1.0))
        openMain()
        tap(main.findViewById(R.id.tab_home))
        val list = main.findViewById<RecyclerView>(R.id.myMessage_recycler)
        // measure(0, 0) is unspecified in both directions; the 2000 by 400 layout then creates the
        // first row.
        list.measure(0, 0); list.layout(0, 0, 2000, 400); idle()
        // A long press on the saved message opens the bottom sheet, which is then found by its
        // tag.
        list.getChildAt(0).performLongClick()
        idle()
        val sheet = main.supportFragmentManager.findFragmentByTag("BottomMyMessagePopupDialogFragment")!!
        tap(sheet.requireView().findViewById(R.id.option_cover))
        val cover = next(main) as CoverEditActivity
        idle(1000)
        cover.findViewById<TextView>(R.id.cover_title).text = "Lunch note"
        tap(cover.findViewById(R.id.completeLayout))
        assertTrue(cover.isFinishing)
        // The cover's result goes back to main, after which the new title must be saved under a1.
        shadowOf(main).receiveResult(cover.intent, shadowOf(cover).resultCode, shadowOf(cover).resultIntent)
        idle(1000)
        assertEquals("Lunch note", read("employee_action_items/$employeeKey/a1/title"))
    }

    @Test
    fun memoPictureOpensInTheImageViewer() {
        openMain()
        val picture = ImageUrl().apply { full = "file:///pictures/full.png"; thumb = "file:///pictures/thumb.png"; created_at = 1.0 }
        val memo = Memo().apply { txt = "Colour"; image_urls = mapOf("i1" to picture) }
        val event = Event().apply { salon_key = salonKey; employee_key = employeeKey; memo_key = "m1" }
        // The memo row of a booking opens the memo screen.
        CheckoutHelper().openMemoActivity(TextView(main).apply { transitionName = "memo" }, null, event, "ev1", null, memo, main)
        val memoScreen = next(main)
        val strip = memoScreen.findViewById<RecyclerView>(R.id.memo_images)
        // The strip has no rows until rows lays it out.
        tap(rows(strip)[0])
        val viewer = next(memoScreen) as ImageActivity
        // The viewer gets the full picture, not the thumb.
        assertEquals("file:///pictures/full.png", viewer.imageUrl)
        // Tapping the background closes the viewer.
        tap(viewer.findViewById(R.id.background_image_layout))
        idle(1000)
        assertTrue(viewer.isFinishing)
        // A long press takes the picture off the memo instead.
        rows(strip)[0].performLongClick()
        idle()
        assertEquals(0, strip.adapter!!.itemCount)
    }
}
