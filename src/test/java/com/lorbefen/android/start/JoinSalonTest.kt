/*
 * Covers a signed-in user with no salon membership joining an existing salon, and completing a
 * missing phone first. openSalonPage seeds the user, two salons, the owner employee and a name
 * index in a second database. It then walks launcher → salon list → new/join → search → salon page
 * and checks that the query finds exactly one salon. askToJoin taps join and confirms the dialog.
 * The tests then read back the membership and employee records, the next screen, or the refusal
 * toast.
 */
package com.lorbefen.android.start

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.profile.User
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.activity.OnBoardingActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.SalonSearchActivity
import com.lorbefen.android.ui.activity.SalonSearchResultActivity
import com.lorbefen.android.ui.login.SalonNewJoinActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A signed-in user without a salon finds one by name and asks to join it. */
class JoinSalonTest : AppTest() {
    /**
     * The name index lives in a separate database, and App.isDevBuild picks which one.
     */
    private val discoverDb get() = "https://" + (if (App.isDevBuild) "sample-dev-" else "sample-prod-") + "discover.firebaseio.example/"

    /** Launcher -> salon list (no membership) -> new/join -> search "b LUE" -> the salon's page. */
    private fun openSalonPage(email: String, maxEmployees: Int): Pair<String, SalonSearchResultActivity> {
        val uid = signUp(email)
        write("users/$uid", mapOf("uid" to uid, "name" to "Lee", "phone" to "+821012345678"))
        // max_employee_count is checked against employees already stored. The owner o1 already
        // counts as one, so 2 leaves room for the joiner and 1 refuses them.
        write("salons/s1", mapOf("name" to "Blue Bird", "owner_uid" to "owner", "owner_employee_key" to "o1", "max_employee_count" to maxEmployees))
        write("salon_employees/s1/o1", mapOf("name" to "Park", "uid" to "owner", "is_manager" to true))
        // s2 is the non-matching salon, so the single result below shows that the search filters
        // rather than lists everything.
        write("salons/s2", mapOf("name" to "Red", "owner_uid" to "owner2", "owner_employee_key" to "o2"))
        // The search reads salon names from this key-to-name map in the discovery database, not
        // from salons.
        write("join_salon_names", mapOf("s1" to "Blue Bird", "s2" to "Red"), discoverDb)

        val list = next(start(MainActivity::class.java))
        val newJoin = next(list) as SalonNewJoinActivity
        tap(newJoin.findViewById(R.id.join_salon_enter_button))
        val search = next(newJoin) as SalonSearchActivity
        // Lets the search screen load the name index before the query is set.
        idle()
        // "b LUE" is expected to match only "Blue Bird", so the test relies on matching that
        // ignores case and spaces.
        search.findViewById<SearchView>(R.id.simpleSearchView).setQuery("b LUE", false)
        val rows = search.findViewById<RecyclerView>(R.id.salon_recyclerView)
        idle(100)
        assertEquals(1, rows.adapter!!.itemCount)
        // The click listener sits on the row's item_layout, not on the row view itself.
        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.item_layout))
        val page = next(search) as SalonSearchResultActivity
        // The page shows the salon name together with its owner employee's name.
        assertEquals(true, visibleTexts(page).containsAll(listOf("Blue Bird", "Park")))
        return uid to page
    }

    private fun askToJoin(page: Activity) {
        tap(page.findViewById(R.id.join_button))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The join request goes through only after the positive button of the confirmation dialog.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun joiningOpensTheSalonAsItsNewEmployee() {
        val (uid, page) = openSalonPage("start-join@example.com", maxEmployees = 2)
        askToJoin(page)

        val memberships = read("user_employee_memberships/$uid") as Map<*, *>
        // memberships is keyed by the new employee key, and single() also asserts that exactly one
        // membership was made.
        val employeeKey = memberships.keys.single() as String
        assertEquals(mapOf("salon_key" to "s1", "employee_key" to employeeKey), memberships[employeeKey])
        val employee = read("salon_employees/s1/$employeeKey") as Map<*, *>
        // The employee record copies the user's name, phone and uid, and a joiner is never a
        // manager.
        assertEquals(listOf("Lee", "+821012345678", uid, false), listOf(employee["name"], employee["phone"], employee["uid"], employee["is_manager"]))

        // The salon list opens the joined salon for the new employee.
        val list = next(page) as SalonListActivity
        // The salon list is expected to find the single membership and open that salon at once.
        idle()
        val salonMain = shadowOf(list).nextStartedActivity
        assertEquals(SalonMainActivity::class.java.name, salonMain.component!!.className)
        assertEquals("s1", salonMain.getStringExtra("SALON_KEY"))
        assertEquals(employeeKey, salonMain.getStringExtra("EMPLOYEE_KEY"))
    }

    @Test
    fun aProfileWithoutPhoneIsCompletedBeforeTheNewOrJoinChoice() {
        val uid = signUp("start-nophone@example.com")
        write("users/$uid", mapOf("uid" to uid, "name" to "Lee"))
        val newJoin = next(next(start(MainActivity::class.java))) as SalonNewJoinActivity
        assertFalse(newJoin.findViewById<View>(R.id.new_or_join_layout).isShown)

        // The profile screen is started for a result, so the answer must come back through
        // receiveResult.
        tap(newJoin.findViewById(R.id.onboarding_make_user_phone_btn_text))
        val profile = shadowOf(newJoin).nextStartedActivityForResult
        assertEquals(OnBoardingActivity::class.java.name, profile.intent.component!!.className)
        // The profile screen saves the phone and answers with the user, parcelled as Android hands it back.
        write("users/$uid/phone", "+821012345678")
        shadowOf(newJoin).receiveResult(profile.intent, Activity.RESULT_OK, delivered(Intent().putExtra("USER_MODEL", User().apply { name = "Lee"; phone = "+821012345678" })))
        idle()
        assertTrue(newJoin.findViewById<View>(R.id.new_or_join_layout).isShown)
        // Once the phone is present, the failure layout is hidden and the choice is shown.
        assertFalse(newJoin.findViewById<View>(R.id.user_info_fail_layout).isShown)
    }

    @Test
    fun aFullSalonRefusesTheRequest() {
        val (uid, page) = openSalonPage("start-full@example.com", maxEmployees = 1)
        askToJoin(page)

        // A full salon answers with a toast and writes no membership or employee.
        assertEquals("The salon has no room for another employee.", ShadowToast.getTextOfLatestToast())
        assertNull(read("user_employee_memberships/$uid"))
        // The page stays open; no next screen is started.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
