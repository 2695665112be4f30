/*
 * Sets up settings tests so they start where the app lands for a signed-in employee with a saved
 * salon. openMain signs up a fresh account and writes the salon and its employee to the database.
 * It also saves both as JSON in SalonMainActivity's preferences, starts MainActivity and picks the
 * settings tab. It sets `main`, which openRow needs, so openMain must run first. The other helpers
 * find views in floating popups, replay a pause and resume, and read a database node as a map.
 */
package com.lorbefen.android.settings

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.view.View
import android.view.WindowManagerGlobal
import com.google.gson.Gson
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.Workhour
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.SalonMainActivity

/** Opens the main screen as the app does for an employee with a saved salon, and drives its screens. */
@Suppress("UNCHECKED_CAST")
abstract class SalonScreenTest : AppTest() {
    protected val salonKey = "salon1"
    protected val employeeKey = "emp1"
    /**
     * A day's weekday is its index plus one, so sun is 1 and mon is 2, which the hours tests
     * check.
     */
    protected val days = listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat")
    protected lateinit var main: SalonMainActivity

    /** A signed-in employee with the salon the app saved on the last visit: MainActivity opens the main screen. */
    protected fun openMain(manager: Boolean = true): SalonMainActivity {
        // The auth stand-in keeps its accounts for the whole run: each test signs up a new one.
        val uid = signUp("owner${System.nanoTime()}@example.com")
        // Every day opens at 36000 and closes at 64800 seconds (ten and eighteen hours) and is not
        // a day off. The Salon object below gets the same values, so the preferences and the
        // database agree.
        val hours = days.mapIndexed { i, d -> d to mapOf("key" to d, "weekday" to i + 1, "open_interval" to 36000, "close_interval" to 64800, "is_day_off" to false) }.toMap()
        val salon = Salon().apply {
            name = "Hair Room"; address = "1 Main St"; owner_uid = uid; owner_employee_key = employeeKey
            currency_code = "KRW"; country_code = "KR"; timezone_identifier = "Asia/Seoul"
            experts = hashMapOf("hair" to com.lorbefen.android.model.Expert().apply { this.name = "Hair" })
            setting.workhours = days.mapIndexed { i, d -> d to Workhour().apply { key = d; weekday = i + 1; open_interval = 36000; close_interval = 64800 } }.toMap().toMutableMap()
        }
        val employee = Employee().apply { name = "Kim"; this.uid = uid; is_manager = manager }
        // Written as plain maps, so the stored field names are exactly these keys.
        write("salons/$salonKey", mapOf("name" to salon.name, "address" to salon.address, "owner_uid" to uid, "owner_employee_key" to employeeKey,
            "currency_code" to "KRW", "country_code" to "KR", "timezone_identifier" to "Asia/Seoul", "experts" to mapOf("hair" to mapOf("name" to "Hair")),
            "setting" to mapOf("workhours" to hours)))
        write("salon_employees/$salonKey/$employeeKey", mapOf("name" to employee.name, "uid" to uid, "is_manager" to manager))
        // apply updates the in-memory preferences at once, so the MainActivity started next
        // already sees all four values.
        context.getSharedPreferences(SalonMainActivity.prefsName, Context.MODE_PRIVATE).edit()
            .putString(SalonMainActivity.salonIdKeyName, Gson().toJson(salon))
            .putString(SalonMainActivity.salonKeyKeyName, salonKey)
            .putString(SalonMainActivity.savedEmployeeKeyName, Gson().toJson(employee))
            .putString(SalonMainActivity.savedEmployeeKeyKeyName, employeeKey).apply()
        // The cast fails the test unless MainActivity hands over to SalonMainActivity.
        main = next(start(MainActivity::class.java)) as SalonMainActivity
        tap(main.findViewById(R.id.tab_settings))
        return main
    }

    /**
     * Taps a row of the settings tab on `main` and returns the activity that the tap started.
     */
    protected fun openRow(row: Int): Activity {
        tap(main.findViewById(row))
        return next(main)
    }

    /** A view of a popup window (the pickers float above the screen). */
    protected fun popup(id: Int): View = WindowManagerGlobal.getInstance().let { wm ->
        wm.viewRootNames.mapNotNull { wm.getRootView(it)?.findViewById<View>(id) }.last()
    }

    /** The screen is covered by another and shown again. */
    protected fun comeBack(activity: Activity) {
        // A pause and then a resume, so code that runs on resume runs again. The idle lets posted
        // work finish before anything is asserted.
        Instrumentation().callActivityOnPause(activity)
        Instrumentation().callActivityOnResume(activity)
        idle(1000)
    }

    /**
     * A missing node or a leaf value makes this cast throw.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun map(path: String) = read(path) as Map<String, Any?>

}
