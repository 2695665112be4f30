/*
 * Shared setup for the main-screen tests. openMain clears static popup flags and signs up a fresh
 * account. It writes salon s1 and employee e1 bound to that account and stores both in the
 * activity's shared preferences. It then launches MainActivity and returns the SalonMainActivity
 * it starts.
 */
package com.lorbefen.android.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.lorbefen.android.App
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.MainTab
import org.robolectric.Shadows.shadowOf

/** The main screen reached from the launcher by a signed-in employee whose salon the app saved earlier. */
abstract class MainScreenTest : AppTest() {

    /**
     * A getter, so the dev or prod host is chosen from App.isDevBuild each time it is read.
     */
    protected val constantDb get() = "https://" + (if (App.isDevBuild) "sample-dev-" else "sample-prod-") + "constant.firebaseio.example/"
    protected val constraintDb get() = constantDb.replace("constant.", "constraint.")
    protected val okSalon = mapOf("name" to "Salon A", "currency_code" to "KRW", "timezone_identifier" to "Asia/Seoul", "created_via" to "and")

    protected fun openMain(salon: Map<String, Any?> = okSalon, employee: Map<String, Any?> = mapOf("name" to "Kim", "is_manager" to true),
                         launch: Intent = Intent()): SalonMainActivity {
        // ViewUtils' popup flags are static: a popup shown by an earlier test in this JVM leaves its flag set.
        com.lorbefen.android.utils.ViewUtils::class.java.declaredFields.filter { it.name.endsWith("opupShowing") }.forEach { it.isAccessible = true; it.setBoolean(null, false) }
        // nanoTime makes each sign-up name unique, so repeated calls in one JVM do not clash.
        val uid = signUp("kim${System.nanoTime()}@salon.test")
        write("salons/s1", salon)
        write("salon_employees/s1/e1", employee + ("uid" to uid))
        // Saved as SalonMainActivity.saveSalonSharedPrefs saves them.
        val gson = Gson()
        context.getSharedPreferences(SalonMainActivity.prefsName, Context.MODE_PRIVATE).edit()
            .putString(SalonMainActivity.salonIdKeyName, gson.toJson(gson.fromJson(gson.toJson(salon), Salon::class.java)))
            .putString(SalonMainActivity.salonKeyKeyName, "s1")
            .putString(SalonMainActivity.savedEmployeeKeyName, gson.toJson(gson.fromJson(gson.toJson(employee + ("uid" to uid)), Employee::class.java)))
            .putString(SalonMainActivity.savedEmployeeKeyKeyName, "e1").commit()
        // Robolectric only records the start; next returns the activity MainActivity started,
        // expected to be SalonMainActivity.
        val main = next(start(MainActivity::class.java, launch))
        idle(1500)
        return main as SalonMainActivity
    }

    protected fun startedClasses(activity: Activity): List<String> =
        generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList()

    protected fun tab(main: SalonMainActivity, tab: MainTab) =
        main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:${tab.ordinal}")
}
