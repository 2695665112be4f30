/*
 * Walks the full first run of a salon owner: sign-up, then the profile with a cropped gallery
 * photo and an SMS-verified phone, then the new-salon screens, and finally the salon's main screen
 * with every tab. Screens that return results are answered through answer, which hands a finished
 * screen's result code and intent back to its caller and then idles. Storage uploads run on their
 * own thread, so waitFor polls the database with sleeps and idles until the profile record
 * appears. A second test covers the branch where the phone comes from the device's own line number
 * and no SMS request is written.
 */
package com.lorbefen.android.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.bottombar.BottomBar
import com.lorbefen.android.menus.popupRoots
import com.lorbefen.android.menus.turnWheelOneRowDown
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.OnBoardingActivity
import com.lorbefen.android.ui.activity.OnBoardingMakeSalonActivity
import com.lorbefen.android.ui.activity.SalonInfoEditActivity
import com.lorbefen.android.ui.activity.SelectExpertActivity
import com.lorbefen.android.ui.login.SMSVerificationActivity
import com.lorbefen.android.ui.login.SalonNewJoinActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.MainTab
import net.rimoto.intlphoneinput.IntlPhoneInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A new user signs up, fills in the profile (photo, phone verified by SMS), makes a salon and reaches its main screen. */
class NewSalonTest : AppTest() {

    /**
     * Local overload that finds the view by id on the given screen before tapping it.
     */
    private fun tap(screen: Activity, button: Int) = tap(screen.findViewById<View>(button))

    /** Hands the result of the screen [from] started for [request] back, as Android does when that screen finishes. */
    private fun answer(from: Activity, request: Intent, resultCode: Int, result: Intent?) {
        // Unlike finishing a screen in Robolectric, this makes the caller's onActivityResult run
        // with the given result.
        shadowOf(from).receiveResult(request, resultCode, result)
        idle()
    }

    /** Picks a gallery picture for the profile: picker sheet -> gallery -> crop screen -> back to the profile. */
    private fun pickPhoto(profile: OnBoardingActivity) {
        // The picker needs storage and camera permissions before its sheet opens the gallery.
        shadowOf(profile.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        tap(profile, R.id.create_customer_image)
        // The picker shows as a fragment tagged "ImagePicker", and its root view holds the source
        // tiles.
        val sheet = profile.supportFragmentManager.findFragmentByTag("ImagePicker")!!
        val tiles = sheet.requireView() as ViewGroup
        tap(tiles.getChildAt(tiles.childCount - 1)) // the gallery
        val picture = File(profile.cacheDir, "picked.png")
        // A real 40×40 PNG is written so the gallery result points at a readable file that the
        // crop screen can load.
        picture.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The gallery intent the sheet started is answered with the file's Uri, which makes the
        // profile start the crop screen.
        answer(profile, shadowOf(profile).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = next(profile)
        // Whatever result the crop screen set is passed back unchanged to the profile.
        answer(profile, crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /** Waits for the Storage uploads (their own worker thread) and the writes that follow them. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Tries up to 50 times, sleeping 50 ms and idling 100 ms between checks, to let off-thread
        // uploads finish and their writes run.
        repeat(50) { if (done()) return; Thread.sleep(50); idle(100) }
        // On timeout the latest toast is included, because failures in this flow are reported by
        // toast.
        error("no $what; last message: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signUpProfileAndNewSalonReachTheMainScreen() {
        // Launcher -> intro -> sign-up form -> profile.
        val intro = next(start(MainActivity::class.java))
        tap(intro, R.id.registerButton)
        val form = next(intro)
        form.findViewById<TextView>(R.id.employee_name).text = "start-owner@example.com"
        form.findViewById<TextView>(R.id.password).text = "secret12"
        tap(form, R.id.registerButton)
        // The account exists as soon as the sign-up tap returns, before the profile is filled in.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val profile = next(form) as OnBoardingActivity

        // Profile: photo, name and phone; the phone is verified by the code written to sms_requests.
        pickPhoto(profile)
        profile.findViewById<TextView>(R.id.owner_name).text = "Mina Park"
        profile.findViewById<IntlPhoneInput>(R.id.input_phone).setNumber("+14155550123")
        tap(profile, R.id.registerButton)
        val sms = next(profile) as SMSVerificationActivity
        // This first tap sends the code request, which is recorded under sms_requests.
        tap(sms, R.id.confirm_confirmButton)
        @Suppress("UNCHECKED_CAST")
        val request = (read("sms_requests") as Map<String, Map<String, Any?>>).values.single()
        assertEquals("+14155550123", request["phone"])
        val code = request["code"].toString()
        // Picks a code that is sure to differ from the real one: 654321 if the real code is
        // 123456, otherwise 123456.
        sms.findViewById<TextView>(R.id.sms_input).text = if (code == "123456") "654321" else "123456"
        tap(sms, R.id.confirmButton)
        // A wrong code keeps the verification screen open.
        assertFalse(sms.isFinishing)
        sms.findViewById<TextView>(R.id.sms_input).text = code
        tap(sms, R.id.confirmButton)
        assertTrue(sms.isFinishing)
        answer(profile, sms.intent, shadowOf(sms).resultCode, shadowOf(sms).resultIntent)
        // The user record is written only after the photo upload completes.
        waitFor("profile") { read("users/$uid") != null }

        @Suppress("UNCHECKED_CAST")
        val user = read("users/$uid") as Map<String, Any?>
        assertEquals(listOf("Mina Park", "+14155550123"), listOf(user["name"], user["phone"]))
        // The stored photo URL must equal the download URL of the profile image at this fixed
        // storage path.
        val photo = FirebaseStorage.getInstance().getReferenceFromUrl("gs://lorbefen.appspot.com/images/users/$uid/profiles/profile.png").downloadUrl
        // Lets the download-URL task finish before its result is read.
        idle()
        assertEquals(photo.result.toString(), (user["image_url"] as Map<*, *>)["full"])

        // New salon: salon info (create mode 222) -> business hours and goal -> registerSalon.
        val join = next(profile) as SalonNewJoinActivity
        tap(join, R.id.new_salon_enter_button)
        val info = next(join) as SalonInfoEditActivity
        assertEquals(222, info.intent.getSerializableExtra("SALONINFO_CALLER_TYPE"))
        info.findViewById<TextView>(R.id.salon_capa_title).text = "Mina Hair"
        info.findViewById<TextView>(R.id.location).text = "1 Main Street"
        // The experts row lists the service's expert kinds; Next stays off until one is ticked.
        tap(info, R.id.expert_selector_layout)
        val experts = next(info) as SelectExpertActivity
        // Collects the list's laid-out child rows, in display order.
        val rows = experts.findViewById<RecyclerView>(R.id.expertsList).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        assertEquals(listOf("Hair", "Nail", "Eyelash"), rows.map { it.findViewById<TextView>(R.id.expertNameText).text.toString() })
        assertFalse(experts.findViewById<View>(R.id.nextBtn).isClickable)
        tap(rows[0])
        assertTrue(experts.findViewById<View>(R.id.nextBtn).isClickable)
        tap(experts, R.id.nextBtn)
        // The expert choice arrives as the screen's result intent and sets the expert button's
        // text.
        answer(info, experts.intent, shadowOf(experts).resultCode, delivered(shadowOf(experts).resultIntent))
        assertEquals("Hair", info.findViewById<TextView>(R.id.showSelectExpertButton).text.toString())
        tap(info, R.id.settingTextBtn)
        val make = next(info) as OnBoardingMakeSalonActivity
        // Opening hours: the row opens the hour wheels; one row down on the opening wheel and Done make it 10:30.
        tap(make, R.id.business_hour_layout)
        val hours = popupRoots().last()
        // One row down on the opening-hour wheel moves it from its default to 10:30.
        turnWheelOneRowDown(hours, ::idle, hours.findViewById(R.id.pickerView_openhour))
        tap(hours.findViewById(R.id.poptip_button_container))
        assertEquals("AM 10:30 ~ PM 08:00", make.findViewById<TextView>(R.id.business_hour_value).text.toString())
        // The goal is typed in whole dollars: the shown $1,000,000 is 1000000, and 4200000 typed is saved as 4200000.
        val goal = make.findViewById<CurrencyEditText>(R.id.monthly_goal_textview)
        assertEquals(1_000_000.0, goal.rawValue, 0.0)
        // A goal of 0 is refused: no salon is written and no screen is started.
        goal.setText("0")
        tap(make, R.id.nextButton)
        assertNull(read("salons"))
        assertNull(shadowOf(make).nextStartedActivity)
        goal.setText("4200000")
        tap(make, R.id.nextButton)
        // Gives the salon, employee and membership writes time to finish.
        idle(1000)

        val (salonKey, salon) = (read("salons") as Map<*, *>).entries.single().let { it.key as String to it.value as Map<*, *> }
        val ownerKey = salon["owner_employee_key"] as String
        // The expert shown as "Hair" is stored as the key "hair".
        assertEquals(listOf("Mina Hair", uid, setOf("hair")), listOf(salon["name"], salon["owner_uid"], (salon["experts"] as Map<*, *>).keys))
        val setting = salon["setting"] as Map<*, *>
        assertEquals(4_200_000L, (setting["monthly_sales_goal"] as Number).toLong())
        // Hours are stored as seconds from midnight: 10:30 is 630 minutes × 60 = 37800, and 20:00
        // is 1200 × 60 = 72000.
        assertEquals(listOf(630 * 60L, 1200 * 60L), ((setting["workhours"] as Map<*, *>)["mon"] as Map<*, *>).let { listOf(it["open_interval"], it["close_interval"]) }.map { (it as Number).toLong() })
        @Suppress("UNCHECKED_CAST")
        val owner = read("salon_employees/$salonKey/$ownerKey") as Map<String, Any?>
        // The creator becomes the salon's manager employee, keyed by owner_employee_key.
        assertEquals(listOf("Mina Park", true), listOf(owner["name"], owner["is_manager"]))
        assertEquals(mapOf("salon_key" to salonKey, "employee_key" to ownerKey), read("user_employee_memberships/$uid/$ownerKey"))

        // The salon list takes the new salon and opens it at once, as its owner.
        val list = next(make) as SalonListActivity
        idle()
        val main = next(list) as SalonMainActivity
        idle(1500)
        assertEquals(listOf(salonKey, ownerKey), listOf(main.intent.getStringExtra("SALON_KEY"), main.intent.getStringExtra("EMPLOYEE_KEY")))
        // The salon list finishes once it has opened the main screen.
        assertTrue(list.isFinishing)
        // Drains every activity started from the main screen and checks that none is the
        // salon-info editor.
        assertFalse(generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == SalonInfoEditActivity::class.java.name })

        // Each tab opens.
        val bar = main.findViewById<BottomBar>(R.id.bottomBar)
        listOf(R.id.tab_calendar, R.id.tab_checkouts, R.id.tab_stats, R.id.tab_settings, R.id.tab_home).forEachIndexed { i, tab ->
            tap(main.findViewById(tab), 500)
            // Taps start at calendar, so tab i is at position i + 1; with five tabs, home at i = 4
            // gives 5 % 5 = 0.
            val position = (i + 1) % MainTab.values().size
            assertEquals(listOf(position, position), listOf(bar.currentTabPosition, main.findViewById<ViewPager>(R.id.container).currentItem))
            // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>"
            // form, and checks that the page at that position is shown.
            assertTrue(main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:$position")!!.requireView().isShown)
        }
    }

    @Test
    fun theProfileTakesThisPhonesOwnNumberWithoutAnSms() {
        val uid = signUp("start-ownnumber@example.com")
        // Launcher -> salon list (no salon) -> new/join -> profile, as for a user who has none yet.
        val profile = next(next(next(start(MainActivity::class.java)))) as OnBoardingActivity
        // Reveals the card that offers to use the device's own number.
        tap(profile, R.id.tempBtn)
        assertTrue(profile.findViewById<View>(R.id.myCardView).isShown)
        // The device number and the phone-state permission must both be in place before the update
        // tap reads them.
        shadowOf(profile.getSystemService(android.telephony.TelephonyManager::class.java)).setLine1Number("+14155550199")
        shadowOf(profile.application).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        tap(profile, R.id.updateButtonText)
        // The number taken from the device locks the manual phone input.
        assertEquals(listOf(false, true), listOf(profile.findViewById<IntlPhoneInput>(R.id.input_phone).isEnabled, profile.findViewById<View>(R.id.importButton).isShown))

        profile.findViewById<TextView>(R.id.owner_name).text = "Mina Park"
        tap(profile, R.id.registerButton)
        // A number taken from the device skips SMS verification, so no code request is written.
        assertNull(read("sms_requests"))
        waitFor("profile") { read("users/$uid") != null }
        // The saved phone is the device's line number.
        assertEquals("+14155550199", (read("users/$uid") as Map<*, *>)["phone"])
        assertTrue(next(profile) is SalonNewJoinActivity)
    }
}
