/*
 * Robolectric tests of the salon calendar screens, run on data seeded and checked through
 * AppTest's write and read. openCalendar seeds one salon with two employees, a customer, a
 * one-hour booking at 02:00 stored under both events and employee_events, and a daily break, saves
 * the chosen salon and employee in preferences, then launches MainActivity and opens the calendar
 * tab. Tests drive the week view with synthetic touches, read popups by walking every window's
 * views, follow started activities with next and hand results back with back. Finally they read
 * the stored paths to see what the screens wrote, with times as epoch seconds built by at.
 */
package com.lorbefen.android.calendar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.gson.Gson
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.CalendarFragment
import com.lorbefen.android.ui.DesignerSelectActivity
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.CalendarSettingsActivity
import com.lorbefen.android.ui.activity.CustomerEventsActivity
import com.lorbefen.android.ui.activity.CustomerSelectActivity
import com.lorbefen.android.ui.customerdetail.CustomerCreateActivity
import com.lorbefen.android.picker.DateTimePickerView
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.ui.activity.DesignerEventActivity
import com.lorbefen.android.ui.activity.EventConfirmActivity
import com.lorbefen.android.ui.activity.EventDetailActivity
import com.lorbefen.android.ui.activity.MemoActivity
import com.lorbefen.android.ui.activity.RevisitBookingActivity
import com.lorbefen.android.ui.activity.SelectEventTimeActivity
import com.lorbefen.android.ui.activity.ServiceListReorderActivity
import com.lorbefen.android.ui.activity.ShareEditActivity
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.ShareBookingLinkArgs
import com.lorbefen.android.weekview.WeekView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CalendarTest : AppTest() {

    /**
     * Local midnight of the day the test runs; JUnit builds a new instance for each test method,
     * so each test gets its own midnight, and it is cloned before being shifted (see stripStart).
     */
    private val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    /**
     * Epoch seconds as a Double, like the stored begin_at and end_at: midnight plus day whole
     * 86400-second days plus hour hours, so at(2, 1) is midnight + 86400 + 7200, 02:00 tomorrow.
     */
    private fun at(hour: Int, day: Int = 0) = today.timeInMillis / 1000.0 + day * 86400 + hour * 3600

    /** A signed-in manager with a saved salon and employee, launched from MainActivity onto the calendar tab. */
    private fun openCalendar(email: String, checkoutKey: String? = null, day: Int = 0): Pair<SalonMainActivity, CalendarFragment> {
        val uid = signUp(email) // accounts outlive a test: one address per test
        // The salon's timezone is the JVM default, the same zone that today, and so at, is
        // computed in.
        write("salons/s1", mapOf("name" to "Salon A", "currency_code" to "KRW", "timezone_identifier" to TimeZone.getDefault().id))
        write("salon_employees/s1/e1", mapOf("name" to "Kim", "is_manager" to true, "uid" to uid))
        write("salon_employees/s1/e2", mapOf("name" to "Park", "uid" to "u2"))
        write("salon_customers/s1/c1", mapOf("name" to "Lee Customer", "phone" to "01012345678"))
        // ev1 lasts one hour, 02:00 to 03:00 on the day offset by day; checkout_key stays null
        // unless a key is passed.
        val event = mapOf("salon_key" to "s1", "employee_key" to "e1", "customer_key" to "c1",
            "begin_at" to at(2, day), "end_at" to at(3, day), "created_at" to at(0), "checkout_key" to checkoutKey)
        write("events/ev1", event)
        // The same map is stored again under employee_events, and later checks read from either
        // copy.
        write("employee_events/e1/ev1", event)
        // The break began a week ago at 03:00 and repeats every 86400 seconds, so a repeat falls
        // at 03:00 on every later day, where tapAt(calendar, 3) finds it.
        write("employee_breaktimes/e1/b1", mapOf("employee_key" to "e1", "salon_key" to "s1", "title" to "Lunch break",
            "begin_at" to at(3, -7), "end_at" to at(4, -7), "recurse_interval" to 86400.0))
        // Preferences name the salon and the signed-in manager before launch; commit writes them
        // synchronously, so they are stored before MainActivity starts.
        context.getSharedPreferences(SalonMainActivity.prefsName, Context.MODE_PRIVATE).edit()
            .putString(SalonMainActivity.salonIdKeyName, Gson().toJson(Salon().apply { name = "Salon A" }))
            .putString(SalonMainActivity.salonKeyKeyName, "s1")
            .putString(SalonMainActivity.savedEmployeeKeyName, Gson().toJson(Employee().apply { name = "Kim"; this.uid = uid; is_manager = true }))
            .putString(SalonMainActivity.savedEmployeeKeyKeyName, "e1").commit()
        // With a saved salon and employee, MainActivity is expected to start SalonMainActivity;
        // the cast fails the test if another screen was started.
        val main = next(start(MainActivity::class.java)) as SalonMainActivity
        idle(1000)
        tap(main.findViewById(R.id.tab_calendar))
        // single() fails unless exactly one CalendarFragment is attached after the tab switch.
        return main to main.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single()
    }

    /** Taps the week view at [hour] (+30 minutes) of its first day, after it was drawn. */
    private fun tapAt(calendar: CalendarFragment, hour: Int) {
        val weekView = calendar.requireView().findViewById<WeekView>(R.id.weekView)
        // One draw into an offscreen bitmap sized to the view gives it a drawn frame before the
        // touch; a zero width or height would make createBitmap throw.
        weekView.draw(Canvas(Bitmap.createBitmap(weekView.width, weekView.height, Bitmap.Config.ARGB_8888)))
        val x = weekView.width - 20f
        // Sixty dp per hour from the top: hour 2 at density 2 gives y = 2.5 * 60 * 2 = 300 px, the
        // middle of the 02:00-03:00 hour.
        val y = (hour + 0.5f) * 60 * weekView.resources.displayMetrics.density
        val now = SystemClock.uptimeMillis()
        // Down and up at the same point 50 ms apart make a short tap, not the long press the drag
        // test holds for a second.
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        weekView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Idle time lets the popup or activity the tap triggers appear before the caller inspects
        // it.
        idle(1000)
    }

    /** The texts of the popups shown over the app's windows. */
    private fun popupTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            // A hidden view ends the walk of its whole subtree, so text inside a hidden popup or
            // row is not collected.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // Every window root is walked, not only the activity's, since the event popups are
        // separate windows; the texts of all windows end up in one list.
        WindowManagerGlobal.getInstance().windowViews.forEach { walk(it) }
        return texts
    }

    /**
     * Depth-first search, children in index order, for the first view whose text equals text
     * exactly; hidden views are searched too, and null comes back when nothing matches.
     */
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
        // The collected texts are passed as the failure message, so a failing run shows what was
        // on screen.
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
        // tapAt(calendar, 1) touches 01:30, so the picked date is at(1) + 1800 seconds, compared
        // with no tolerance.
        assertEquals(at(1) + 1800, args.mSelectedDate!!.timeInMillis / 1000.0, 0.0)
    }

    @Test
    fun bookingDraggedToAnotherHourIsSavedThereOnceConfirmed() {
        val (main, calendar) = openCalendar("kim.drag@salon.test")
        val weekView = calendar.requireView().findViewById<WeekView>(R.id.weekView)
        weekView.draw(Canvas(Bitmap.createBitmap(weekView.width, weekView.height, Bitmap.Config.ARGB_8888)))
        // Pixels per hour, the same 60 dp per hour that tapAt assumes.
        val hour = 60 * weekView.resources.displayMetrics.density
        val x = weekView.width - 20f
        val down = SystemClock.uptimeMillis()
        // A long press on the 02:00-03:00 booking picks it up; it is let go an hour and a half lower.
        weekView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 2.5f * hour, 0))
        // Holding the press through a second of idle time passes the long-press timeout, which
        // picks the booking up for dragging.
        idle(1000)
        // Move and release share the down time, so they belong to one gesture; going from 2.5 h to
        // 4 h is 1.5 hours lower.
        weekView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 4f * hour, 0))
        weekView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 4f * hour, 0))
        // Idle time lets the confirm dialog show before getLatestDialog reads it.
        idle(500)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle(1000)
        // 02:00-03:00 shifted by 1.5 hours gives a begin of 03:30 = at(3) + 1800 in events and an
        // end of 04:30 = at(4) + 1800 in employee_events, so both copies are checked.
        assertEquals(at(3) + 1800, (read("events/ev1/begin_at") as Number).toDouble(), 0.0)
        assertEquals(at(4) + 1800, (read("employee_events/e1/ev1/end_at") as Number).toDouble(), 0.0)
        assertEquals("c1", read("events/ev1/customer_key"))
        // The moved message is matched by its prefix, so any text after the resource's wording
        // still matches.
        assertTrue(visibleTexts(main).any { it.startsWith(main.getString(R.string.screens_Booking_moved)) })
    }

    @Test
    fun calendarSettingsHideCanceledBookingsAndBreaks() {
        val (main, calendar) = openCalendar("kim.hide@salon.test")
        // Only the employee_events copy is marked canceled; events/ev1 keeps no cancel_reason.
        write("employee_events/e1/ev1/cancel_reason", "by_designer")
        idle(500)
        val settings = start(CalendarSettingsActivity::class.java)
        settings.findViewById<android.widget.Switch>(R.id.daily_hide_canceled_switch).isChecked = true
        settings.findViewById<android.widget.Switch>(R.id.daily_hide_personal_switch).isChecked = true
        // The switches take effect only through this tap on settingTextBtn; reopen(main) then
        // brings the calendar back before the checks.
        tap(settings.findViewById(R.id.settingTextBtn))
        reopen(main)
        tapAt(calendar, 2)
        tapAt(calendar, 3)
        // With both filters on, neither the canceled booking at 02:00 nor the break at 03:00 shows
        // its text in a popup.
        assertFalse(popupTexts().contains("Lee Customer"))
        assertFalse(popupTexts().contains("Lunch break"))
    }

    /** The booking at 02:00 of the shown day, opened from its popup's edit button. */
    private fun openDetail(main: SalonMainActivity, calendar: CalendarFragment): EventDetailActivity {
        tapAt(calendar, 2)
        // Of all windows holding an edit_container, the last is taken: the booking popup tapAt
        // just opened.
        tap(WindowManagerGlobal.getInstance().windowViews.mapNotNull { it.findViewById<View>(R.id.edit_container) }.last())
        val detail = next(main) as EventDetailActivity
        idle(1000)
        return detail
    }

    /** Opens the detail's edit menu and returns its items. */
    private fun menu(detail: EventDetailActivity): List<String> {
        // settingTextBtn on the detail screen opens the dialog whose texts are returned.
        tap(detail.findViewById(R.id.settingTextBtn))
        val texts = ArrayList<String>()
        fun walk(view: View) {
            // Unlike popupTexts, this walk does not skip hidden views, so every labelled view in
            // the dialog counts.
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // Only the most recent dialog is read, so the tap above must have shown it.
        walk(ShadowDialog.getLatestDialog().window!!.decorView)
        return texts
    }

    private fun pick(detail: EventDetailActivity, item: Int) {
        menu(detail)
        // The menu is reopened for each pick, and the tap goes to the label's parent view; !!
        // fails the test if no label matches.
        tap(textView(ShadowDialog.getLatestDialog().window!!.decorView, detail.getString(item))!!.parent as View)
    }

    /**
     * Reads the whole events/ev1 map and takes one key from it, so an absent cancel_reason reads
     * as null.
     */
    private fun cancelReason() = (read("events/ev1") as Map<*, *>)["cancel_reason"]

    @Test
    fun eventDetailRefusesToCancelABookingThatHasACheckout() {
        // ev1 is tomorrow and carries a checkout, and the calendar steps one day forward, so 02:00
        // on the shown day is that booking.
        val (main, calendar) = openCalendar("kim.detail@salon.test", checkoutKey = "ck1", day = 1)
        tap(calendar.requireView().findViewById(R.id.calendar_next_day))
        val detail = openDetail(main, calendar)
        // A booking that has not begun offers no no-show.
        assertFalse(menu(detail).contains(detail.getString(R.string.btn_Tag_noshow)))
        // Cancelling is refused: the remove-checkout-first message shows and cancel_reason stays
        // unset.
        pick(detail, R.string.desc_event_status_Canceled)
        assertTrue(textView(ShadowDialog.getLatestDialog().window!!.decorView, detail.getString(R.string.msg_Remove_checkout_first_to_remove_event)) != null)
        assertEquals(null, cancelReason())
    }

    @Test
    fun eventDetailMarksNoShowRestoresCancelsAndDeletesAfterConfirm() {
        // ev1 is put on yesterday, already past, so the no-show item is offered.
        val (main, calendar) = openCalendar("kim.noshow@salon.test", day = -1)
        tap(calendar.requireView().findViewById(R.id.calendar_prev_day))
        val detail = openDetail(main, calendar)
        // Each pick reopens the menu; the three steps store by_noshow, then no reason, then
        // by_designer.
        pick(detail, R.string.btn_Tag_noshow)
        assertEquals("by_noshow", cancelReason())
        pick(detail, R.string.btn_Recover_event)
        assertEquals(null, cancelReason())
        pick(detail, R.string.desc_event_status_Canceled)
        assertEquals("by_designer", cancelReason())
        // A cancel keeps the employee_events entry; only the delete below removes it.
        assertTrue((read("employee_events/e1") as Map<*, *>).containsKey("ev1"))
        val logs = detail.findViewById<RecyclerView>(R.id.logs_recycler)
        assertEquals(3, logs.adapter!!.itemCount)
        // Three log rows on screen and three stored logs, one of each type, match the three steps.
        assertEquals(setOf("no_show", "restore", "canceled"), (read("event_logs") as Map<*, *>).values.map { (it as Map<*, *>)["type"] }.toSet())

        pick(detail, R.string.btn_Delete_record)
        assertTrue(read("events/ev1") != null) // not before the confirm
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle(1500)
        // After the confirm both copies are gone and the detail screen is finishing.
        assertEquals(null, read("events/ev1"))
        assertEquals(null, read("employee_events/e1/ev1"))
        assertTrue(detail.isFinishing)
    }

    @Test
    fun eventDetailChangesTheCustomerThenTheTime() {
        val (main, calendar) = openCalendar("kim.change@salon.test", day = 1)
        // Today is open all day, so that late at night, with no time left, its hours are named.
        val weekday = SimpleDateFormat("EEE", Locale.US).format(today.time).lowercase()
        write("salons/s1/setting/workhours/$weekday", mapOf("key" to weekday,
            "open_interval" to 0.0, "close_interval" to 24 * 3600.0, "is_day_off" to false))
        write("salon_customers/s1/c2", mapOf("name" to "Yoon Customer"))
        tap(calendar.requireView().findViewById(R.id.calendar_next_day))
        val detail = openDetail(main, calendar)
        tap(detail.findViewById(R.id.customer_layout))
        val customers = next(detail) as CustomerSelectActivity
        idle(500)
        tap(row(customers.findViewById(R.id.recycler_view), 1)) // by name: Lee, Yoon
        // Picking the customer writes c2 to the booking at once, before the result returns to the
        // detail screen.
        assertEquals("c2", (read("events/ev1") as Map<*, *>)["customer_key"])
        // back hands CustomerSelectActivity's result to the detail screen, which then shows the
        // new name.
        back(customers, detail)
        assertEquals("Yoon Customer", detail.findViewById<TextView>(R.id.customerName).text.toString())

        // The time screen opens on today; tomorrow is picked in its week strip. No work hours: the
        // whole day from 0:00, where the booking's own hour is taken.
        tap(detail.findViewById(R.id.date_layout))
        val time = next(detail) as SelectEventTimeActivity
        idle(1000)
        // The week strip is taken to begin 12 months before today, at position 0.
        val stripStart = (today.clone() as Calendar).apply { add(Calendar.MONTH, -12) }
        // Tomorrow's position is the number of days from stripStart to tomorrow's midnight,
        // rounded so a daylight-saving hour in between does not shift it; if those 12 months held
        // 365 days, tomorrow is position 366.
        tap(row(time.findViewById(R.id.time_select_calendar), Math.round((at(0, 1) * 1000 - stripStart.timeInMillis) / 86400000.0).toInt()))
        idle(1000)
        // With from = 0, rows count from midnight: 02:00 is row (2 * 60) / 15 = 8 and 05:00 is row
        // 20.
        assertFalse(slot(time, 2, from = 0).isEnabled)
        tap(slot(time, 5, from = 0))
        val event = read("events/ev1") as Map<*, *>
        // Tapping 05:00 moves the booking and keeps its one-hour length, 05:00 to 06:00 tomorrow,
        // with the customer still the c2 chosen above.
        assertEquals(at(5, 1), (event["begin_at"] as Number).toDouble(), 0.0)
        assertEquals(at(6, 1), (event["end_at"] as Number).toDouble(), 0.0)
        assertEquals("c2", event["customer_key"])
        // The time screen finishes right after the pick, with no confirm screen in between.
        assertTrue(time.isFinishing)
    }

    @Test
    fun eventPopupSharesAndOpensTheCustomerOrEmployee() {
        val (main, calendar) = openCalendar("kim.popup@salon.test")
        tapAt(calendar, 2)
        // nextStartedActivity removes each intent it returns, so each check below sees only what
        // the tap before it started.
        shadowOf(main).clearNextStartedActivities()
        tap(popupView(R.id.share_container))
        assertEquals(ShareEditActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(popupView(R.id.name_container))
        assertEquals(CustomerEventsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The break's popup names the employee.
        tapAt(calendar, 3)
        // For the break, name_container leads to DesignerEventActivity rather than to the
        // customer's events.
        tap(popupView(R.id.name_container))
        assertEquals(DesignerEventActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The booking's memo row opens its memo.
        tapAt(calendar, 2)
        tap(popupView(R.id.poptip_memo_layout))
        assertEquals(MemoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun eventDetailDurationStartsFromTheBookingsOwnLength() {
        val (main, calendar) = openCalendar("kim.duration@salon.test")
        val detail = openDetail(main, calendar)
        tap(detail.findViewById(R.id.duration_layout))
        // The picker popup is the last window whose views contain date_time_picker.
        val popup = WindowManagerGlobal.getInstance().windowViews.last { it.findViewById<View>(R.id.date_time_picker) != null }
        val picker = popup.findViewById<DateTimePickerView>(R.id.date_time_picker)
        // Child 0 of the picker is the hours wheel and child 1 the minutes wheel, both read as
        // PickerView.
        val (hours, minutes) = (picker.getChildAt(0) as PickerView) to (picker.getChildAt(1) as PickerView)
        assertEquals(1, hours.selectedItemPosition) // the booking is one hour long
        assertEquals(0, minutes.selectedItemPosition)
        // Done without turning the wheels keeps the booking's own hour, not the time of day.
        tap(popup.findViewById(R.id.poptip_button_container))
        // ev1 begins at at(2), so an unchanged one-hour duration leaves end_at at at(3).
        assertEquals(at(3), (read("events/ev1/end_at") as Number).toDouble(), 0.0)
    }

    private fun row(list: RecyclerView, position: Int): View {
        val width = list.resources.displayMetrics.widthPixels // the phone's width; tall enough for every row
        // Measuring and laying out 100000 px tall makes the RecyclerView bind a view holder for
        // every position; an unbound position would make findViewHolderForAdapterPosition return
        // null and !! fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, width, 100000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }


    /** The result [from] finished with, handed to [to] as Android would. */
    private fun back(from: Activity, to: Activity) {
        // from must already be finishing, so the result it set is final before it is delivered.
        assertTrue(from.isFinishing)
        // from's launching intent lets the shadow match the result to the request that started
        // from; the code and data are the ones from set.
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        idle(1000)
    }

    /** Calendar moved to tomorrow (work hours 9-18, a booking 11-12), add -> customer -> one-hour service -> time screen. */
    private fun openTimeSelect(email: String): Triple<SalonMainActivity, CalendarFragment, List<Activity>> {
        val (main, calendar) = openCalendar(email)
        // Every weekday, sun to sat, opens at 9:00 and closes at 18:00, written as one map keyed
        // by weekday name.
        write("salons/s1/setting/workhours", listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat").associateWith {
            mapOf("key" to it, "weekday" to it, "open_interval" to 9 * 3600.0, "close_interval" to 18 * 3600.0, "is_day_off" to false) })
        // A one-hour service (3600 s) sets the length the time screen checks each slot against.
        write("salon_services/s1/sv1", mapOf("name" to "Long cut", "duration" to 3600, "price" to 30000.0, "salon_key" to "s1"))
        // ev2 takes 11:00-12:00 tomorrow with no customer; the break b2 takes 13:00-14:00 tomorrow
        // and does not repeat.
        val booked = mapOf("salon_key" to "s1", "employee_key" to "e1", "begin_at" to at(11, 1), "end_at" to at(12, 1), "created_at" to at(0))
        write("events/ev2", booked)
        write("employee_events/e1/ev2", booked)
        write("employee_breaktimes/e1/b2", mapOf("employee_key" to "e1", "salon_key" to "s1", "title" to "Meeting", "begin_at" to at(13, 1), "end_at" to at(14, 1)))
        tap(calendar.requireView().findViewById(R.id.calendar_next_day))
        tap(calendar.calendarAddFab!!)
        val customers = next(main) as CustomerSelectActivity
        idle(500)
        tap(row(customers.findViewById(R.id.recycler_view), 1)) // row 0 books without a customer
        val services = next(customers) as ServiceListReorderActivity
        idle(1000)
        val list = services.supportFragmentManager.findFragmentByTag("list view")!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        tap(row(list, 1).findViewById(R.id.container)) // row 0 is the group header
        tap(services.findViewById(R.id.nextBtn))
        val time = next(services) as SelectEventTimeActivity
        idle(1000)
        // The three screens come back in start order, so a test can unwind them with back from
        // last to first.
        return Triple(main, calendar, listOf(customers, services, time))
    }

    // Slots are 15 minutes apart from the opening hour (9:00) on.
    private fun slot(time: SelectEventTimeActivity, hour: Int, minute: Int = 0, from: Int = 9) =
        row(time.findViewById(R.id.timeslot_list), ((hour - from) * 60 + minute) / 15)

    @Test
    fun bookingFromTheCalendarIsWrittenAndShows() {
        val (main, calendar, screens) = openTimeSelect("kim.booking@salon.test")
        val time = screens[2] as SelectEventTimeActivity
        // (17 - 9) * 4 + 1 = 33 start times, the last at 17:00, so the one-hour service ends by
        // the 18:00 close.
        assertEquals(33, time.findViewById<RecyclerView>(R.id.timeslot_list).adapter!!.itemCount) // 9:00 .. 17:00
        // Slot 9 is row 0, 9:00 tomorrow, a time nothing else occupies.
        tap(slot(time, 9))
        val confirm = next(time) as EventConfirmActivity
        assertTrue(visibleTexts(confirm).toString(), visibleTexts(confirm).contains("Lee Customer"))
        tap(confirm.findViewById(R.id.confirmButton))

        // The new booking is the only key besides the seeded ev1 and ev2.
        val written = (read("employee_events/e1") as Map<*, *>).filterKeys { it !in setOf("ev1", "ev2") }
        assertEquals(1, written.size)
        val key = written.keys.single() as String
        val event = written.values.single() as Map<*, *>
        // 9:00-10:00 tomorrow, one hour from the picked slot, for customer c1 with sv1 in its
        // services map.
        assertEquals(at(9, 1), (event["begin_at"] as Number).toDouble(), 0.0)
        assertEquals(at(10, 1), (event["end_at"] as Number).toDouble(), 0.0)
        assertEquals("c1", event["customer_key"])
        assertTrue((event["services"] as Map<*, *>).containsKey("sv1"))
        // The same key is written under customer_events for c1, and exactly one stored log, of
        // type created, is expected.
        assertTrue((read("customer_events/c1") as Map<*, *>).containsKey(key))
        assertEquals("created", ((read("event_logs") as Map<*, *>).values.single() as Map<*, *>)["type"])

        // Results go back one screen at a time, in reverse start order, until the calendar is
        // reached again.
        back(confirm, time)
        back(time, screens[1])
        back(screens[1], screens[0])
        back(screens[0], main)
        // The calendar still shows tomorrow, so 09:30 there falls inside the new booking.
        tapAt(calendar, 9)
        assertTrue(popupTexts().toString(), popupTexts().contains("Lee Customer"))
    }

    @Test
    fun slotsOverlappingABookingOrBreakAreNotOfferedUnlessAllAreShown() {
        val (_, _, screens) = openTimeSelect("kim.overlap@salon.test")
        val time = screens[2] as SelectEventTimeActivity
        // 10:00-11:00 ends just as ev2 begins, so it is offered.
        assertTrue(slot(time, 10).isEnabled)
        // Rows 5, 10 and 16: 10:15 would end at 11:15 inside ev2, 11:30 starts inside ev2, and
        // 13:00 starts the break.
        for (busy in listOf(slot(time, 10, 15), slot(time, 11, 30), slot(time, 13))) assertFalse(busy.isEnabled)
        shadowOf(time).clearNextStartedActivities()
        tap(slot(time, 11))
        // Tapping a disabled slot starts no activity.
        assertEquals(null, shadowOf(time).nextStartedActivity)

        // "Show all" ignores work hours and the schedule: the whole day, every slot free.
        time.findViewById<SwitchCompat>(R.id.switch_show_alltime).isChecked = true
        idle(1000)
        // 93 rows, starting every 15 minutes from 0:00 to 23:00 (23 * 4 + 1), so a one-hour
        // service still ends by midnight.
        assertEquals(93, time.findViewById<RecyclerView>(R.id.timeslot_list).adapter!!.itemCount)
        // 11:00 counted from midnight is row 44, now offered even though ev2 covers it.
        assertTrue(slot(time, 11, from = 0).isEnabled)
        tap(slot(time, 11, from = 0))
        assertEquals(EventConfirmActivity::class.java.name, shadowOf(time).nextStartedActivity.component!!.className)
    }

    /**
     * Takes the view with id from the newest window that has one, so after several taps the latest
     * popup is used; last() throws when no window has it.
     */
    private fun popupView(id: Int) = WindowManagerGlobal.getInstance().windowViews.mapNotNull { it.findViewById<View>(id) }.last()

    @Test
    fun switchedEmployeeIsShownAndTheirDetailCallsAndProhibits() {
        val (main, calendar) = openCalendar("kim.switch@salon.test")
        // Park gets the phone the dial check expects, and a removed employee Choi is added so the
        // list can be shown to leave Choi out.
        write("salon_employees/s1/e2/phone", "01099998888")
        write("salon_employees/s1/e3", mapOf("name" to "Choi", "is_removed" to true))
        // Park's booking at 05:00 and break at 07:00 today only show once the calendar is switched
        // to Park.
        val booking = mapOf("salon_key" to "s1", "employee_key" to "e2", "customer_key" to "c1", "begin_at" to at(5), "end_at" to at(6), "created_at" to at(0))
        write("events/ev5", booking)
        write("employee_events/e2/ev5", booking)
        write("employee_breaktimes/e2/b5", mapOf("employee_key" to "e2", "salon_key" to "s1", "title" to "Park break", "begin_at" to at(7), "end_at" to at(8)))

        tap(calendar.requireView().findViewById(R.id.calendar_employee_name))
        val select = next(main) as DesignerSelectActivity
        idle(1000)
        val list = select.findViewById<RecyclerView>(R.id.designerList)
        // Rows are read by position after row lays the list out: Kim first, then Park.
        assertEquals(listOf("Kim", "Park"), (0..1).map { row(list, it).findViewById<TextView>(R.id.designerName).text.toString() })
        assertEquals(2, list.adapter!!.itemCount) // the removed employee is not offered
        tap(row(list, 1))
        // The selection returns as a result, after which the calendar shows Park's schedule.
        back(select, main)
        assertEquals("Park", calendar.requireView().findViewById<TextView>(R.id.calendar_employee_name).text.toString())
        tapAt(calendar, 5)
        assertTrue(popupTexts().toString(), popupTexts().contains("Lee Customer"))

        // Park's break names Park: a tap opens Park's detail.
        tapAt(calendar, 7)
        tap(popupView(R.id.name_container))
        val detail = next(main) as DesignerEventActivity
        // The day sections are built on a background pool that posts back.
        repeat(100) { if (detail.findViewById<RecyclerView>(R.id.eventList).adapter!!.itemCount > 0) return@repeat; Thread.sleep(50); idle(100) }
        // Laying the list out binds its first row, so that row's texts become visible.
        row(detail.findViewById(R.id.eventList), 0)
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).contains("Lee Customer"))
        shadowOf(detail).clickMenuItem(R.id.action_customer_call)
        val dial = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial data is Park's phone written above, not the customer's.
        assertEquals("tel:01099998888", dial.dataString)

        shadowOf(detail).clickMenuItem(R.id.action_customer_prohibit)
        idle(500)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle(1000)
        // Prohibit sets is_removed to true only after the dialog's confirm; the cancel item then
        // sets it back to false with no dialog.
        assertEquals(true, read("salon_employees/s1/e2/is_removed"))
        shadowOf(detail).clickMenuItem(R.id.action_customer_prohibit_cancel)
        idle(1000)
        assertEquals(false, read("salon_employees/s1/e2/is_removed"))

        // The header opens the employee's edit screen, the photo carried over.
        shadowOf(detail).clearNextStartedActivities()
        tap(detail.findViewById(R.id.toolbar_container))
        assertEquals(CustomerCreateActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun bookingSettingsAreSavedWithTheNoticeCutTo200Characters() {
        val (main, _) = openCalendar("kim.revisit@salon.test")
        // Starts the share sheet with booking-link arguments; next picks up the sheet that was
        // started.
        ShareBookingLinkArgs("https://book.example/s1", "Book here", "+821012345678", null).startActivity(main)
        val sheet = next(main)
        idle(1000)
        tap(sheet.findViewById(R.id.setting_booklink))
        val settings = next(sheet) as RevisitBookingActivity
        idle(1000)
        tap(settings.findViewById(R.id.default_calendar_layout))
        // 250 characters are typed, and the saved notice is expected to hold only the first 200.
        settings.findViewById<TextView>(R.id.revisit_notice_text).text = "n".repeat(250)
        settings.findViewById<TextView>(R.id.sns_insta_url).text = "https://www.instagram.com/kim"
        tap(settings.findViewById(R.id.settingTextBtn))
        // Saving writes employee_settings for e1, the signed-in employee.
        val saved = read("employee_settings/e1") as Map<*, *>
        assertEquals(true, saved["is_enable_booking"])
        assertEquals("n".repeat(200), saved["notice"])
        assertEquals("https://www.instagram.com/kim", (saved["social_link"] as Map<*, *>)["instagram"])
        assertTrue(settings.isFinishing)
    }
}
