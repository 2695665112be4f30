package com.lorbefen.android.start

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lorbefen.android.AppTest
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.model.Expert
import com.lorbefen.android.ui.activity.OnBoardingMakeSalonActivity
import com.lorbefen.android.ui.activity.SalonInfoEditActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.ui.activity.OnBoardingActivity
import com.lorbefen.android.ui.login.SMSVerificationActivity
import com.lorbefen.android.ui.login.SalonNewJoinActivity
import net.rimoto.intlphoneinput.IntlPhoneInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The profile a new account fills in, verified by SMS, before it makes or joins a salon. */
class NewSalonTest : AppTest() {

    private fun tap(screen: Activity, button: Int) {
        idle(1100)
        screen.findViewById<View>(button).performClick()
        idle()
    }

    @Test
    fun profileIsSavedOnceThePhoneCodeIsTypedBack() {
        val uid = signUp("start-profile@example.com")
        val profile = start(OnBoardingActivity::class.java, Intent().putExtra("UID", uid))
        profile.findViewById<TextView>(R.id.owner_name).text = "Mina Park"
        profile.findViewById<IntlPhoneInput>(R.id.input_phone).setNumber("+14155550123")
        tap(profile, R.id.registerButton)
        val sms = next(profile) as SMSVerificationActivity

        tap(sms, R.id.confirm_confirmButton)
        @Suppress("UNCHECKED_CAST")
        val request = (read("sms_requests") as Map<String, Map<String, Any?>>).values.single()
        assertEquals("+14155550123", request["phone"])
        val code = request["code"].toString()

        sms.findViewById<TextView>(R.id.sms_input).text = if (code == "123456") "654321" else "123456"
        tap(sms, R.id.confirmButton)
        assertFalse(sms.isFinishing)
        assertNull(read("users/$uid"))

        sms.findViewById<TextView>(R.id.sms_input).text = code
        tap(sms, R.id.confirmButton)
        assertTrue(sms.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sms).resultCode)
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivityForResult?.intent ?: Intent(profile, SMSVerificationActivity::class.java), Activity.RESULT_OK, shadowOf(sms).resultIntent)
        idle()

        @Suppress("UNCHECKED_CAST")
        val user = read("users/$uid") as Map<String, Any?>
        assertEquals("Mina Park", user["name"])
        assertEquals("+14155550123", user["phone"])
        assertEquals(SalonNewJoinActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test
    fun newSalonIsRegisteredWithItsOwnerAndAZeroGoalIsRefused() {
        val constant = "https://" + (if (App.isDevBuild) "sample-dev-" else "sample-prod-") + "constant.firebaseio.example/"
        write("system/experts/hair", mapOf("name" to "Hair"), constant)
        val uid = signUp("start-owner@example.com")
        write("users/$uid", mapOf("uid" to uid, "name" to "Mina Park", "phone" to "+14155550123"))
        val join = start(SalonNewJoinActivity::class.java)
        tap(join, R.id.new_salon_enter_button)
        val info = next(join) as SalonInfoEditActivity
        assertEquals(222, info.intent.getSerializableExtra("SALONINFO_CALLER_TYPE"))

        info.findViewById<TextView>(R.id.salon_capa_title).text = "Mina Hair"
        info.findViewById<TextView>(R.id.location).text = "1 Main Street"
        val hair = Expert().apply { name = "Hair" }
        tap(info, R.id.expert_selector_layout)
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivity, Activity.RESULT_OK,
            Intent().putExtra("experts", arrayListOf(hair)).putExtra("expertskeys", arrayListOf("hair")))
        idle()
        tap(info, R.id.settingTextBtn)
        val make = next(info) as OnBoardingMakeSalonActivity

        val goal = make.findViewById<CurrencyEditText>(R.id.monthly_goal_textview)
        goal.setValue(0L)
        tap(make, R.id.nextButton)
        assertNull(read("salons"))
        assertNull(shadowOf(make).nextStartedActivity)

        goal.setValue(5_000_000L)
        tap(make, R.id.nextButton)
        idle(1000)
        @Suppress("UNCHECKED_CAST")
        val salons = read("salons") as Map<String, Map<String, Any?>>
        val (salonKey, salon) = salons.entries.single()
        assertEquals("Mina Hair", salon["name"])
        assertEquals(uid, salon["owner_uid"])
        @Suppress("UNCHECKED_CAST")
        val owner = read("salon_employees/$salonKey/${salon["owner_employee_key"]}") as Map<String, Any?>
        assertEquals("Mina Park", owner["name"])
        assertEquals(true, owner["is_manager"])
        assertEquals(mapOf("salon_key" to salonKey, "employee_key" to salon["owner_employee_key"]),
            read("user_employee_memberships/$uid/${salon["owner_employee_key"]}"))
        val list = next(make)
        assertTrue(list is SalonListActivity)
        assertEquals(salonKey, list.intent.getStringExtra("SALON_KEY"))
        assertEquals(salon["owner_employee_key"], list.intent.getStringExtra("EMPLOYEE_KEY"))
    }
}
