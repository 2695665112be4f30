/*
 * Shared base for the checkout and stats tests. It signs in manager e1 of salon s1 and saves the
 * salon and employee both in the database and in the preferences the salon screens read, so the
 * main screen opens straight into the salon. Subclasses call enterSalon or openTab first, then
 * seed data with write, including into the stats database named by STAT. They reach the day list
 * through openDay, seedEvent and eventRow, and wait for cloud replies with awaitReply. Paths built
 * from yearMonth follow the device clock, so seeded stats always land in the current month.
 */
package com.lorbefen.android.checkout

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.lorbefen.android.AppTest
import com.lorbefen.android.bottombar.BottomBar
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A signed-in manager of salon s1 (KRW, goal 1,000,000) with a saved salon, entering from MainActivity. */
abstract class SalonTest : AppTest() {
    /**
     * Passed to write and read to address the stats database instead of the default one.
     */
    protected val STAT = "https://sample-prod-stat.firebaseio.example/"
    /**
     * This is a getter, so every access builds a new Salon. A change made through one access, such
     * as enterSalon's owner_uid, never carries over to the next access or the next test.
     */
    protected val salon get() = Salon().apply { key = "s1"; name = "Salon One"; currency_code = "KRW"; timezone_identifier = "Asia/Seoul"
        experts = hashMapOf(); language_code = "ko"; country_code = "KR"; setting.monthly_sales_goal = 1000000.0; setting.is_enable_use_fund = true
        setting.reserve_fund_rates = hashMapOf("cash" to 0.05, "credit_card" to 0.03) }
    /**
     * Also a getter: each use gets a fresh manager e1.
     */
    protected val employee get() = Employee().apply { key = "e1"; name = "Mina"; is_manager = true }

    /** The app's bundled sounds (the coin after a checkout), known to Robolectric's media player as a device would play them. */
    @org.junit.Before
    fun registerSounds() {
        // Every field of R.raw is a static int resource id, read with getInt(null), and is turned
        // into an android.resource URI under the app's package.
        for (field in R.raw::class.java.fields) {
            // MediaInfo(100, 0) registers each sound as 100 ms long with no preparation delay.
            // Robolectric's media player needs media info registered for a data source before it
            // can play it.
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource("android.resource://${context.packageName}/${field.getInt(null)}"),
                org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0))
        }
    }

    /**
     * Locale.ROOT keeps ASCII digits whatever the default locale, so this matches the yyyyMM keys
     * of the month paths.
     */
    protected fun yearMonth(): String = SimpleDateFormat("yyyyMM", Locale.ROOT).format(Date())

    protected fun enterSalon(): Activity {
        // nanoTime makes every sign-up address distinct, even between tests.
        val uid = signUp("owner${System.nanoTime()}@salon.example")
        // The signed-up uid becomes the owner in both the database copy and the preference copy of
        // the salon.
        val salon = salon.apply { owner_uid = uid }
        write("salons/s1", FireModelConverter.toMap(salon))
        write("salon_employees/s1/e1", FireModelConverter.toMap(employee))
        // commit writes synchronously, so the preferences are in place before MainActivity starts
        // and reads them.
        context.getSharedPreferences(SalonMainActivity.preferencesName, Context.MODE_PRIVATE).edit()
            .putString(SalonMainActivity.salonIdName, Gson().toJson(salon)).putString(SalonMainActivity.salonKeyName, "s1")
            .putString(SalonMainActivity.savedEmployeeKey, Gson().toJson(employee))
            .putString(SalonMainActivity.savedEmployeeKeyKeyName, "e1").commit()
        val main = next(start(MainActivity::class.java))
        idle(1000)
        return main
    }

    protected fun openTab(tabId: Int): Activity {
        val main = enterSalon()
        // getTab returns null for an id the bar lacks, and the !! then fails the test.
        tap(main.findViewById<BottomBar>(R.id.bottomBar).getTab(tabId)!!)
        idle(500)
        return main
    }

    /** Today's event ev1 of e1 (Cut 50,000) for customer [customer], saved where the app keeps events; at noon, or [begun] already. */
    protected fun seedEvent(customer: String?, checkoutKey: String? = null, begun: Boolean = false) {
        // The default is noon today, which keeps the hour-long event inside the day; minutes and
        // seconds keep the current time.
        val today = java.util.Calendar.getInstance().apply { set(java.util.Calendar.HOUR_OF_DAY, 12) }
        // Begun a minute ago, or at midnight in the day's first minute; whole seconds, as the app's clock reads them.
        if (begun) today.timeInMillis = maxOf(System.currentTimeMillis() / 1000 * 1000 - 60000,
            today.apply { set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0) }.timeInMillis)
        // begin_at and end_at are seconds held as Double, and end_at is 3600 s, one hour, after
        // begin_at.
        val begin = today.timeInMillis / 1000.0
        val event = mapOf("salon_key" to "s1", "employee_key" to "e1", "customer_key" to customer, "checkout_key" to checkoutKey,
            "begin_at" to begin, "end_at" to begin + 3600,
            "services" to mapOf("sv1" to mapOf("name" to "Cut", "price" to 50000, "count" to 1, "service_type_key" to "cut")))
        // The same event goes to up to four paths. The customer path is dropped when customer is
        // null, because the let then yields null and listOfNotNull skips it.
        for (path in listOfNotNull("events/ev1", "salon_events/s1/ev1", "employee_events/e1/ev1", customer?.let { "customer_events/$it/ev1" })) {
            write(path, event)
        }
    }

    /** Today's checkout list of e1, opened as the day detail opens it. */
    protected fun openDay(from: Activity): com.lorbefen.android.CheckoutDayActivity {
        val today = java.util.Calendar.getInstance()
        // Calendar months start at 0, hence the +1; year, month and day are passed as strings.
        val day = com.lorbefen.android.model.CheckoutDayModel(today.get(java.util.Calendar.YEAR).toString(),
            (today.get(java.util.Calendar.MONTH) + 1).toString(), today.get(java.util.Calendar.DAY_OF_MONTH).toString())
        // Only the employee and the day are given; the other four arguments are null.
        val intent = com.lorbefen.android.utils.CheckoutDayActivityArgs(employee, day, null, null, null, null).createIntent(from)
        return start(com.lorbefen.android.CheckoutDayActivity::class.java, intent).also { idle(1500) }
    }

    /**
     * Covers only the children the RecyclerView currently has laid out, not every adapter item.
     */
    protected fun rows(list: androidx.recyclerview.widget.RecyclerView): List<android.view.View> =
        (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Collects, depth first, the text of every TextView under view, including EditTexts and
     * buttons, which are TextView subclasses.
     */
    protected fun texts(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The day list's row of today's event (its menu reads "Cut"). */
    protected fun eventRow(day: Activity): android.view.View {
        val list = day.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.eventList)
        // Waits for a row with "Cut" to be bound. If none ever is, first below throws
        // NoSuchElementException.
        awaitReply { rows(list).any { texts(it).any { t -> t.contains("Cut") } } }
        return rows(list).first { texts(it).any { t -> t.contains("Cut") } }
    }

    /** The checkout button of the day list's event row. */
    protected fun checkoutButton(day: Activity): android.view.View = eventRow(day).findViewById(R.id.checkout_status_container)


    /** Waits (at most 2 s) for a cloud call's reply, which the app hands back to the UI through a worker thread. */
    protected fun awaitReply(done: () -> Boolean) {
        // Runs up to 100 rounds of a 20 ms sleep, which lets the worker thread run, then a 20 ms
        // idle, which delivers its reply to the UI: about 2 s in all. On timeout it returns
        // without failing, so callers must assert the condition themselves.
        repeat(100) { if (done()) return; Thread.sleep(20); idle(20) }
    }
}
