/*
 * Exercises the calendar tab's month and day views end to end under Robolectric. Every test first
 * calls openCalendar. It seeds a salon open 10:00–20:00, a manager employee and one booking today
 * from 10:00 to 11:00, saves the login and a CalendarSetting in shared preferences, launches
 * MainActivity and taps the calendar tab. The helpers todayCell, texts and openDayList then find
 * today's grid cell, gather its visible strings and open the popup over it. The preferences are
 * committed before MainActivity starts, so they are already in place when its screens first read
 * them.
 */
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
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.model.CalendarSetting
import com.lorbefen.android.model.CalendarType
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.CalendarFragment
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.CalendarSettingsActivity
import com.lorbefen.android.ui.activity.CustomerSelectActivity
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.weekview.WeekView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class MonthViewTest : AppTest() {

    /**
     * Midnight at the start of the day on which the test instance is built, in the default time
     * zone. Every seeded time and expected date is derived from it.
     */
    private val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    /**
     * Returns seconds since the epoch as a Double, the form used for begin_at and end_at. For
     * example, at(10) is midnight's seconds plus 36000.
     */
    private fun at(hour: Int) = today.timeInMillis / 1000.0 + hour * 3600

    /**
     * A signed-in manager whose salon opens at 10:00, with a booking of Lee Customer today at 10:00,
     * launched from MainActivity with [setting] saved, onto the calendar tab.
     */
    private fun openCalendar(email: String, setting: CalendarSetting): Pair<SalonMainActivity, CalendarFragment> {
        // The uid returned by signUp is stored both on employee e1 and in the saved employee, so
        // both refer to the signed-in account.
        val uid = signUp(email)
        // Every weekday gets the same hours, in seconds after midnight: 36000 is 10:00 and 72000
        // is 20:00.
        val hours = listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat").associateWith { mapOf("open_interval" to 36000, "close_interval" to 72000) }
        // The salon's time zone is the JVM default, so the salon's 10:00 and the test's today use
        // the same clock.
        write("salons/s1", mapOf("name" to "Salon A", "currency_code" to "KRW", "timezone_identifier" to TimeZone.getDefault().id,
            "setting" to mapOf("workhours" to hours)))
        write("salon_employees/s1/e1", mapOf("name" to "Kim", "is_manager" to true, "uid" to uid))
        write("salon_customers/s1/c1", mapOf("name" to "Lee Customer", "phone" to "01012345678"))
        // The same map is written under events and employee_events, so both paths hold the
        // identical booking.
        val event = mapOf("salon_key" to "s1", "employee_key" to "e1", "customer_key" to "c1", "begin_at" to at(10), "end_at" to at(11), "created_at" to at(0))
        write("events/ev1", event)
        write("employee_events/e1/ev1", event)
        // commit() writes synchronously, so the saved salon, employee and their keys exist before
        // the activity is started.
        context.getSharedPreferences(SalonMainActivity.prefsName, Context.MODE_PRIVATE).edit()
            .putString(SalonMainActivity.salonIdKeyName, Gson().toJson(Salon().apply { name = "Salon A" }))
            .putString(SalonMainActivity.salonKeyKeyName, "s1")
            .putString(SalonMainActivity.savedEmployeeKeyName, Gson().toJson(Employee().apply { name = "Kim"; this.uid = uid; is_manager = true }))
            .putString(SalonMainActivity.savedEmployeeKeyKeyName, "e1").commit()
        // The setting decides the initial view mode and whether the day view covers 24 hours. It
        // is stored as JSON under these literal names.
        context.getSharedPreferences("SAVED_PREFS_CALENDAR_SETTING", Context.MODE_PRIVATE).edit()
            .putString("SAVED_PREFS_CALENDAR_SETTING_KEY", Gson().toJson(setting)).commit()
        // The cast fails unless MainActivity goes on to a SalonMainActivity. The idle gives the
        // launch time to load before the tab is tapped.
        val main = next(start(MainActivity::class.java)) as SalonMainActivity
        idle(1000)
        tap(main.findViewById(R.id.tab_calendar))
        // single() throws unless exactly one CalendarFragment is attached.
        return main to main.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single()
    }

    /** Today's cell of the month grid. */
    private fun todayCell(calendar: CalendarFragment): View {
        // The grid is a RecyclerView, so only the holders of laid-out cells can be found below.
        val grid = calendar.requireView().findViewById<RecyclerView>(R.id.calendar_month_grid)
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        // Counts the blank cells before day 1 in the first week row. For example, a month that
        // starts on a Wednesday (4) with Sunday (1) as the first day of the week gives a lead of
        // 3.
        val lead = (first.get(Calendar.DAY_OF_WEEK) - first.firstDayOfWeek + 7) % 7
        // The first 7 adapter positions come before the days. With a lead of 3, day 15 is at
        // position 7 + 3 + 14 = 24. The !! fails if that cell is not bound.
        return grid.findViewHolderForAdapterPosition(7 + lead + today.get(Calendar.DAY_OF_MONTH) - 1)!!.itemView
    }

    /**
     * Collects the text of TextViews depth first. A view that is not VISIBLE hides its whole
     * subtree.
     */
    private fun texts(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps today's cell and returns the day list popup that opens over it. */
    private fun openDayList(calendar: CalendarFragment): View {
        tap(todayCell(calendar))
        // Takes the most recently added window root as the popup, so it must be called right after
        // the tap.
        return WindowManagerGlobal.getInstance().windowViews.last()
    }

    @Test
    fun savedMonthViewListsADaysBookingsAndARowOpensTheBooking() {
        // A saved MONTH_CALENDAR mode means the week view must be hidden from the start.
        val (_, calendar) = openCalendar("kim.month@salon.test", CalendarSetting().apply { common_default_calendarViewMode = CalendarType.MONTH_CALENDAR })
        assertFalse(calendar.requireView().findViewById<View>(R.id.weekView).isShown)
        // The cell's texts are passed as the failure message, so a miss shows what the cell did
        // contain.
        assertTrue(texts(todayCell(calendar)).toString(), texts(todayCell(calendar)).contains("Lee Customer"))
        val list = openDayList(calendar).findViewById<RecyclerView>(R.id.eventList)
        assertTrue(texts(list).contains("Lee Customer"))
        // Tapping the first row must open the booking popup, which becomes the newest window.
        tap(list.getChildAt(0))
        assertTrue(texts(WindowManagerGlobal.getInstance().windowViews.last().findViewById(R.id.pop_customer_name)).contains("Lee Customer"))

        // The toolbar steps a month in the month view.
        tap(calendar.requireView().findViewById(R.id.calendar_next_day))
        // The expected header is the first day of the following month, formatted with the
        // standalone month name. A March today expects April's label.
        val next = (today.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }
        assertEquals(SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(next.time), calendar.requireView().findViewById<TextView>(R.id.calendar_date_text).text)
    }

    @Test
    fun dayListAddsABookingOnTheDayOrShowsItInTheDayView() {
        val (main, calendar) = openCalendar("kim.month.list@salon.test", CalendarSetting().apply { common_default_calendarViewMode = CalendarType.MONTH_CALENDAR })
        // Clears earlier starts, so the next started activity is the one the day list opens.
        shadowOf(main).clearNextStartedActivities()
        tap(openDayList(calendar).findViewById(R.id.add_sale_title))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CustomerSelectActivity::class.java.name, intent.component!!.className)
        // Only the day of the year is compared, so any time of day carried in the selected date
        // does not matter.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), CustomerSelectActivityArgs.fromIntent(intent).mSelectedDate!!.get(Calendar.DAY_OF_YEAR))

        // The day list is opened again, and its day-view button must switch to the week view on
        // today with the FULL date as the header.
        tap(openDayList(calendar).findViewById(R.id.btn_day_view))
        val view = calendar.requireView()
        assertTrue(view.findViewById<View>(R.id.weekView).isShown)
        assertFalse(view.findViewById<View>(R.id.calendar_month_grid).isShown)
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(today.time), view.findViewById<TextView>(R.id.calendar_date_text).text)
    }

    @Test
    fun monthChosenInTheSettingsShowsOnReturn() {
        // A default CalendarSetting starts in the week view, which the first assertion confirms.
        val (main, calendar) = openCalendar("kim.month.settings@salon.test", CalendarSetting())
        assertTrue(calendar.requireView().findViewById<View>(R.id.weekView).isShown)
        // The settings screen is started directly. reopen(main) then returns to the calendar,
        // which must show the month grid with today's booking.
        val settings = start(CalendarSettingsActivity::class.java)
        tap(settings.findViewById(R.id.calendar_view_monthly_radio))
        tap(settings.findViewById(R.id.settingTextBtn))
        reopen(main)
        assertTrue(calendar.requireView().findViewById<View>(R.id.calendar_month_grid).isShown)
        assertTrue(texts(todayCell(calendar)).contains("Lee Customer"))
    }

    @Test
    fun dayViewWithout24HoursStartsAtTheSalonsOpeningHour() {
        val (_, calendar) = openCalendar("kim.open.hours@salon.test", CalendarSetting().apply { day_show_24h = false })
        // The top of the day view is 10:00, so a tap there opens the 10:00 booking.
        val weekView = calendar.requireView().findViewById<WeekView>(R.id.weekView)
        // The view is drawn once onto an offscreen bitmap before the touches, so the tap lands on
        // a drawn layout.
        weekView.draw(Canvas(Bitmap.createBitmap(weekView.width, weekView.height, Bitmap.Config.ARGB_8888)))
        // The tap point is 30dp converted to pixels from the top, and 20px in from the right edge.
        // A DOWN and an UP 50ms apart at the same point form a tap.
        val y = 30 * weekView.resources.displayMetrics.density
        val now = SystemClock.uptimeMillis()
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, weekView.width - 20f, y, 0))
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, weekView.width - 20f, y, 0))
        idle(1000)
        assertTrue(texts(WindowManagerGlobal.getInstance().windowViews.last().findViewById(R.id.pop_customer_name)).contains("Lee Customer"))
    }
}
