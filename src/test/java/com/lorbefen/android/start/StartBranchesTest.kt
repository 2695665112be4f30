/*
 * These tests check which activity MainActivity starts for a signed-in user. With a salon and
 * employee saved in SAVED_PREFS, it opens SalonMainActivity with both and passes the launch
 * intent's extras on as notification extras. With nothing saved, it opens SalonListActivity with
 * the user's uid. Each test signs up, optionally calls saveSalon, starts MainActivity and reads
 * the next intent it started; in both branches MainActivity finishes itself.
 */
package com.lorbefen.android.start

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.lorbefen.android.AppTest
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** MainActivity's branches for a signed-in user. */
class StartBranchesTest : AppTest() {

    /** Saves the salon and employee as SalonMainActivity.saveSalonSharedPrefs does. */
    private fun saveSalon(salon: Salon, employee: Employee) {
        // commit writes at once, so the values are already in place when MainActivity is started
        // right after.
        context.getSharedPreferences("SAVED_PREFS", Context.MODE_PRIVATE).edit()
            .putString("SALON_ID", Gson().toJson(salon))
            .putString("SALON_KEY", "s1")
            .putString("SAVED_EMPLOYEE", Gson().toJson(employee))
            .putString("SAVED_EMPLOYEE_KEY", "e1")
            .commit()
    }

    @Test
    fun savedSalonOpensSalonMainWithNotificationExtras() {
        signUp("start-saved@example.com")
        saveSalon(Salon().apply { name = "Blue" }, Employee().apply { name = "Kim" })
        // The type and web_link_path extras reappear as FROM_NOTIFICATION_LAUNCH_TYPE and
        // FROM_NOTIFICATION_LAUNCH_PAYLOAD, with FROM_NOTIFICATION_LAUNCH set to true.
        val launch = Intent().putExtra("type", "notice").putExtra("web_link_path", "/notice/1")

        val main = start(MainActivity::class.java, launch)

        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SalonMainActivity::class.java.name, opened.component!!.className)
        // The models come back as Salon and Employee objects built from the JSON saved above, so
        // the names survive the round trip.
        assertEquals("Blue", (opened.getSerializableExtra("SALON_MODEL") as Salon).name)
        assertEquals("s1", opened.getStringExtra("SALON_KEY"))
        assertEquals("Kim", (opened.getSerializableExtra("EMPLOYEE_MODEL") as Employee).name)
        assertEquals("e1", opened.getStringExtra("EMPLOYEE_KEY"))
        assertTrue(opened.getBooleanExtra("FROM_NOTIFICATION_LAUNCH", false))
        assertEquals("notice", opened.getStringExtra("FROM_NOTIFICATION_LAUNCH_TYPE"))
        assertEquals("/notice/1", opened.getStringExtra("FROM_NOTIFICATION_LAUNCH_PAYLOAD"))
        assertTrue(main.isFinishing)
    }

    @Test
    fun signedInWithoutSavedSalonOpensSalonList() {
        // No saveSalon here, so MainActivity takes the list branch and passes along the uid that
        // signUp returned.
        val uid = signUp("start-nosalon@example.com")

        val main = start(MainActivity::class.java)

        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SalonListActivity::class.java.name, opened.component!!.className)
        assertEquals(uid, opened.getStringExtra("UID"))
        assertTrue(main.isFinishing)
    }
}
