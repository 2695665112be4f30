/*
 * These tests follow a signed-in user who has no saved salon from MainActivity into
 * SalonListActivity, through AppTest's helpers. openList is the shared setup: it signs up a user,
 * writes two salons with their employees and memberships (one salon marked removed), starts
 * MainActivity and waits for the list. The first test checks that only the live salon is listed
 * and that tapping it opens SalonMainActivity with the keys and models. The second writes an
 * announcement for the current locale, so the same tap passes through UpcomingActivity, which
 * records the consent before the salon opens. The third checks that sign-out clears the user and
 * the saved salon key.
 */
package com.lorbefen.android.start

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.lorbefen.android.App
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.UpcomingActivity
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.ui.login.IntroActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The salons of a signed-in user without a saved salon: listed from the memberships, opened, signed out. */
class SalonListTest : AppTest() {

    private fun openList(email: String): SalonListActivity {
        val uid = signUp(email)
        write("salons/s1", mapOf("name" to "Blue Bird", "owner_uid" to uid, "owner_employee_key" to "e1"))
        write("salon_employees/s1/e1", mapOf("name" to "Lee", "uid" to uid, "is_manager" to true))
        // s2 is set up exactly like s1 except for is_removed, so it is the salon the list must
        // leave out.
        write("salons/s2", mapOf("name" to "Closed", "owner_uid" to uid, "owner_employee_key" to "e2", "is_removed" to true))
        write("salon_employees/s2/e2", mapOf("name" to "Lee", "uid" to uid))
        // The memberships are keyed by employee key, and each names its salon and employee; both
        // salons are listed here, so dropping s2 can only come from its is_removed flag.
        write("user_employee_memberships/$uid", mapOf("e1" to mapOf("salon_key" to "s1", "employee_key" to "e1"),
            "e2" to mapOf("salon_key" to "s2", "employee_key" to "e2")))
        // With no salon saved, MainActivity hands off to the list (see StartBranchesTest); the
        // idle lets the list's reads of the records above finish.
        val list = next(start(MainActivity::class.java)) as SalonListActivity
        idle()
        return list
    }

    @Test
    fun listsTheUsersSalonsAndOpensTheTappedOne() {
        val list = openList("start-list@example.com")
        val rows = list.findViewById<RecyclerView>(R.id.salon_recyclerView)
        // A second idle lets the rows be bound before they are counted and before a view holder is
        // looked up below, which would otherwise give null.
        idle(100)
        // One row: s1 is shown and s2 is dropped, even though a membership points to it.
        assertEquals(1, rows.adapter!!.itemCount)
        assertTrue(visibleTexts(list).contains("Blue Bird"))
        assertFalse(visibleTexts(list).contains("Closed"))

        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.salon_container))
        val salon = shadowOf(list).nextStartedActivity
        assertEquals(SalonMainActivity::class.java.name, salon.component!!.className)
        // The keys arrive as string extras and the Salon and Employee as serializable ones; e1 is
        // the employee key from s1's membership entry.
        assertEquals(listOf("s1", "e1"), listOf(salon.getStringExtra("SALON_KEY"), salon.getStringExtra("EMPLOYEE_KEY")))
        assertNotNullModels(salon)
    }

    /**
     * A missing extra gives null, and the cast then throws, so this also checks that both models
     * are present.
     */
    private fun assertNotNullModels(intent: android.content.Intent) {
        assertEquals("Blue Bird", (intent.getSerializableExtra("SALON_MODEL") as com.lorbefen.android.model.Salon).name)
        assertEquals("Lee", (intent.getSerializableExtra("EMPLOYEE_MODEL") as com.lorbefen.android.model.Employee).name)
    }

    @Test
    fun anUnansweredAnnouncementAsksForConsentBeforeTheSalonOpens() {
        // The host prefix follows App.isDevBuild, so the URLs written and read below match the
        // build under test.
        val prefix = "https://" + (if (App.isDevBuild) "sample-dev-" else "sample-prod-")
        // An announcement stored under the current locale code is what makes the tap below go
        // through UpcomingActivity instead of straight to the salon.
        write("upcomming_feature_msg/" + ViewUtils.getLocaleCode(), "Alarms by message are coming", prefix + "constant.firebaseio.example/")
        val list = openList("start-upcoming@example.com")
        val rows = list.findViewById<RecyclerView>(R.id.salon_recyclerView)
        idle(100)
        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.salon_container))

        // The list now starts the sheet, not SalonMainActivity.
        val sheet = next(list) as UpcomingActivity
        // The box starts checked; the user unticks it and confirms.
        tap(sheet.findViewById(R.id.scb))
        tap(sheet.findViewById(R.id.confirm_layout))
        // The consent is stored under employee key e1 at a third host, holding the salon key and
        // the unticked choice.
        val consent = read("employee_external_alarm_settings/e1/kko_alim_talk", prefix + "activity.firebaseio.example/") as Map<*, *>
        assertEquals(listOf("s1", false), listOf(consent["salon_key"], consent["is_agree_receive"]))
        // The salon is opened from the sheet rather than the list, with the same models, while the
        // list finishes.
        val salon = shadowOf(sheet).nextStartedActivity
        assertEquals(SalonMainActivity::class.java.name, salon.component!!.className)
        assertNotNullModels(salon)
        assertTrue(list.isFinishing)
    }

    @Test
    fun signOutReturnsToIntroAndForgetsTheSalon() {
        val list = openList("start-signout@example.com")
        // This key is saved before sign-out so the last assertion can show that logout removes it.
        context.getSharedPreferences("SAVED_PREFS", Context.MODE_PRIVATE).edit().putString("SALON_KEY", "s1").commit()
        tap(list.findViewById(R.id.logout_text))

        // Logout leads to IntroActivity and leaves FirebaseAuth with no current user.
        val intro = next(list)
        assertEquals(IntroActivity::class.java, intro.javaClass)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(context.getSharedPreferences("SAVED_PREFS", Context.MODE_PRIVATE).getString("SALON_KEY", null))
    }
}
