package com.lorbefen.android.calendar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.google.gson.Gson
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.CalendarFragment
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.CustomerSelectActivity
import com.lorbefen.android.ui.activity.EventDetailActivity
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.weekview.WeekView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

class CalendarTest : AppTest() {

    private val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    private fun at(hour: Int, day: Int = 0) = today.timeInMillis / 1000.0 + day * 86400 + hour * 3600

    /** A signed-in manager with a saved salon and employee, launched from MainActivity onto the calendar tab. */
    private fun openCalendar(email: String, checkoutKey: String? = null): Pair<SalonMainActivity, CalendarFragment> {
        val uid = signUp(email) // accounts outlive a test: one address per test
        write("salons/s1", mapOf("name" to "Salon A", "currency_code" to "KRW", "timezone_identifier" to "Asia/Seoul"))
        write("salon_employees/s1/e1", mapOf("name" to "Kim", "is_manager" to true, "uid" to uid))
        write("salon_employees/s1/e2", mapOf("name" to "Park", "uid" to "u2"))
        write("salon_customers/s1/c1", mapOf("name" to "Lee Customer", "phone" to "01012345678"))
        val event = mapOf("salon_key" to "s1", "employee_key" to "e1", "customer_key" to "c1",
            "begin_at" to at(2), "end_at" to at(3), "created_at" to at(0), "checkout_key" to checkoutKey)
        write("events/ev1", event)
        write("employee_events/e1/ev1", event)
        write("employee_breaktimes/e1/b1", mapOf("employee_key" to "e1", "salon_key" to "s1", "title" to "Lunch break",
            "begin_at" to at(3, -7), "end_at" to at(4, -7), "recurse_interval" to 86400.0))
        context.getSharedPreferences(SalonMainActivity.prefsName, Context.MODE_PRIVATE).edit()
            .putString(SalonMainActivity.salonIdKeyName, Gson().toJson(Salon().apply { name = "Salon A" }))
            .putString(SalonMainActivity.salonKeyKeyName, "s1")
            .putString(SalonMainActivity.savedEmployeeKeyName, Gson().toJson(Employee().apply { name = "Kim"; this.uid = uid }))
            .putString(SalonMainActivity.savedEmployeeKeyKeyName, "e1").commit()
        val main = next(start(MainActivity::class.java)) as SalonMainActivity
        idle(1000)
        main.findViewById<View>(R.id.tab_calendar).performClick()
        idle(500)
        return main to main.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single()
    }

    /** Taps the week view at [hour] (+30 minutes) of its first day, after it was drawn. */
    private fun tapAt(calendar: CalendarFragment, hour: Int) {
        val weekView = calendar.requireView().findViewById<WeekView>(R.id.weekView)
        weekView.draw(Canvas(Bitmap.createBitmap(weekView.width, weekView.height, Bitmap.Config.ARGB_8888)))
        val x = weekView.width - 20f
        val y = (hour + 0.5f) * 60 * weekView.resources.displayMetrics.density
        val now = SystemClock.uptimeMillis()
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle(1000)
    }

    /** The texts of the popups shown over the app's windows. */
    private fun popupTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        WindowManagerGlobal.getInstance().windowViews.forEach { walk(it) }
        return texts
    }

    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun calendarShowsTheEmployeesBookingAndBreakAndEmptySlotStartsABooking() {
        val (main, calendar) = openCalendar("kim.calendar@salon.test")
        assertTrue(visibleTexts(main).contains("Kim"))

        // The booking at 02:00 today opens its popup with the customer.
        tapAt(calendar, 2)
        assertTrue(popupTexts().toString(), popupTexts().contains("Lee Customer"))

        // The daily break at 03:00 (started a week ago) shows as a break.
        tapAt(calendar, 3)
        assertTrue(popupTexts().toString(), popupTexts().contains("Lunch break"))

        // An empty slot at 01:30 starts a new booking there: the customer is picked first.
        shadowOf(main).clearNextStartedActivities()
        tapAt(calendar, 1)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CustomerSelectActivity::class.java.name, intent.component!!.className)
        val args = CustomerSelectActivityArgs.fromIntent(intent)
        assertEquals(at(1) + 1800, args.mSelectedDate!!.timeInMillis / 1000.0, 0.0)
    }

    @Test
    fun eventDetailRefusesToCancelABookingThatHasACheckout() {
        val (main, calendar) = openCalendar("kim.detail@salon.test", checkoutKey = "ck1")
        tapAt(calendar, 2)
        val edit = WindowManagerGlobal.getInstance().windowViews.mapNotNull { it.findViewById<View>(R.id.edit_container) }.single()
        edit.performClick()
        idle(1000)
        val detail = next(main) as EventDetailActivity
        idle(1000)
        detail.findViewById<View>(R.id.settingTextBtn).performClick()
        idle(500)
        val canceled = detail.getString(R.string.desc_event_status_Canceled)
        val item = textView(ShadowDialog.getLatestDialog().window!!.decorView, canceled)!!
        (item.parent as View).performClick()
        idle(1000)
        assertTrue(textView(ShadowDialog.getLatestDialog().window!!.decorView, detail.getString(R.string.msg_Remove_checkout_first_to_remove_event)) != null)
        assertEquals(null, (read("events/ev1") as Map<*, *>)["cancel_reason"])
    }
}
