/*
 * Tests working hours, calendar resolution, alarm channels and booking windows on the settings
 * screens of a signed-in salon. The hours and resolution chosen there are checked against the
 * timeslots of a booking screen opened for a one-hour event tomorrow. Picker wheels are moved by
 * taps with frames drawn between them. Saved values are read back from the salon and employee
 * settings in the database.
 */
package com.lorbefen.android.settings

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.model.CalendarSetting
import com.lorbefen.android.model.Event
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.CalendarSettingsActivity
import com.lorbefen.android.ui.activity.NotificationChannelSettingActivity
import com.lorbefen.android.ui.activity.NotificationSettingActivity
import com.lorbefen.android.ui.activity.RevisitBookingActivity
import com.lorbefen.android.ui.activity.SelectEventTimeActivity
import com.lorbefen.android.ui.activity.TimeSettingActivity
import com.lorbefen.android.utils.EventEditMode
import com.lorbefen.android.utils.LorbefenAuthWebLinkActivity
import com.lorbefen.android.utils.SelectEventTimeActivityArgs
import com.lorbefen.android.utils.ShareBookingLinkArgs
import net.rimoto.intlphoneinput.IntlPhoneInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone

/** Working hours and calendar settings as the booking slots use them; alarm channels and topics; booking windows. */
class HoursAndAlarmsTest : SalonScreenTest() {
    /**
     * Builds a database root from its name; App.isDevBuild picks which of the two roots.
     */
    private fun dbUrl(name: String) = "https://" + (if (App.isDevBuild) "sample-dev-" else "sample-prod-") + name + ".firebaseio.example/"
    /**
     * Tomorrow at local midnight, the origin for the slot hours and for choosing the weekday row.
     */
    private val tomorrow = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    @Before
    fun resetCompanion() {
        // calendarSetting lives on the companion, so it is reset before each test to keep one
        // test's resolution from leaking into the next.
        SalonMainActivity.calendarSetting = CalendarSetting()
    }

    /** Taps a picker wheel one row below (or above, when negative) its middle, [rows] times: one step each. */
    private fun turn(picker: PickerView, rows: Int) {
        val root = picker.rootView
        val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        repeat(Math.abs(rows)) {
            // The tap sits two text heights from the middle, below it for positive rows and above
            // it for negative: with height 600 and textSize 40 it lands at 380 or 220.
            val y = picker.height / 2f + Integer.signum(rows) * picker.textSize * 2f
            val now = SystemClock.uptimeMillis()
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.width / 2f, y, 0))
            picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, picker.width / 2f, y, 0))
            // The wheel rolls to the next row frame by frame, as the screen draws it.
            repeat(10) { idle(50); root.draw(frame) }
        }
    }

    /** The booking time screen for a one-hour booking tomorrow, opened as the service list opens it. */
    private fun bookingSlots(): SelectEventTimeActivity {
        // The event begins at tomorrow 12:00 and lasts 3600 s.
        val begin = tomorrow.timeInMillis / 1000.0 + 12 * 3600
        val event = Event().apply { salon_key = salonKey; employee_key = employeeKey; begin_at = begin; end_at = begin + 3600 }
        val time = start(SelectEventTimeActivity::class.java,
            SelectEventTimeActivityArgs(EventEditMode.MAKE_NEW_EVENT, event, App.getEmployeePair().employee, null, tomorrow.clone() as Calendar).createIntent(main))
        idle(1000)
        return time
    }

    /**
     * Seconds since tomorrow's midnight, in hours: a timestamp 39600 s later gives 11.0.
     */
    private fun hourOf(seconds: Double) = (seconds - tomorrow.timeInMillis / 1000.0) / 3600

    @Test
    fun workingHoursPickedIn30MinuteStepsAreTheBookingSlots() {
        openMain()
        // The salon's zone is set to the test's default zone, so slot times and tomorrow share one
        // clock.
        write("salons/$salonKey/timezone_identifier", TimeZone.getDefault().id)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the Sunday-first row
        // list below.
        val weekday = tomorrow.get(Calendar.DAY_OF_WEEK) - 1
        val row = listOf(R.id.time_sunday_layout, R.id.time_monday_layout, R.id.time_tuesday_layout, R.id.time_wednesday_layout,
            R.id.time_thursday_layout, R.id.time_friday_layout, R.id.time_saturday_layout)[weekday]
        val hours = openRow(R.id.row_working_hours) as TimeSettingActivity
        tap(hours.findViewById(row))
        idle(1000)
        turn(popup(R.id.pickerView_openhour) as PickerView, 2) // 10:00 -> 11:00
        turn(popup(R.id.pickerView_closehour) as PickerView, -1) // 18:00 -> 17:30
        tap(popup(R.id.doneButton))
        idle(1000)
        val saved = map("salons/$salonKey/setting/workhours/${days[weekday]}")
        // 11:00 is stored as 11 x 3600 = 39600 s and 17:30 as 17.5 x 3600 = 63000 s.
        assertEquals(39600L, (saved["open_interval"] as Number).toLong())
        assertEquals(63000L, (saved["close_interval"] as Number).toLong())

        // The booking screen offers one-hour slots from 11:00, 15 minutes apart, the last ending at 17:30.
        val slots = bookingSlots().dayTimetable.timeslots
        assertEquals(11.0, hourOf(slots.first().begin_at), 0.0)
        assertEquals(17.5, hourOf(slots.last().end_at), 0.0)
        // One-hour slots that start every 15 minutes from 11:00 to 16:30 make (16.5 - 11) x 4 + 1
        // = 23.
        assertEquals(23, slots.size)

        // The same day made a day off: no slots.
        tap(hours.findViewById(row))
        idle(1000)
        // The switch in the hours popup turns the day into a day off.
        tap(popup(R.id.push_daily_switch))
        tap(popup(R.id.doneButton))
        idle(1000)
        val time = bookingSlots()
        assertTrue(time.dayTimetable.is_day_off)
        assertEquals(0, time.findViewById<RecyclerView>(R.id.timeslot_list).adapter!!.itemCount)
    }

    @Test
    fun newEventResolutionPickedInCalendarSettingsSpacesTheBookingSlots() {
        openMain()
        write("salons/$salonKey/timezone_identifier", TimeZone.getDefault().id)
        val settings = openRow(R.id.row_calendar_setting) as CalendarSettingsActivity
        assertEquals("15", settings.findViewById<TextView>(R.id.edittext_time).text.toString())
        tap(settings.findViewById(R.id.resolution_layout))
        idle(1000)
        turn(popup(R.id.pickerView) as PickerView, 1) // 15 -> 30 minutes
        tap(popup(R.id.poptip_button_container))
        assertEquals("30", settings.findViewById<TextView>(R.id.edittext_time).text.toString())
        tap(settings.findViewById(R.id.settingTextBtn))
        // The resolution is read back from the stored calendar setting, not from the screen.
        assertEquals(30, SalonMainActivity.loadCalendarSetting(main).day_new_event_resolution)

        // Work hours 10:00-18:00: one-hour slots every 30 minutes, 10:00 to 17:00.
        val slots = bookingSlots().dayTimetable.timeslots
        assertEquals(listOf(10.0, 10.5, 11.0), slots.take(3).map { hourOf(it.begin_at) })
        // Starts every 30 minutes from 10:00 to 17:00 give 7 x 2 + 1 = 15 slots.
        assertEquals(15, slots.size)
    }

    @Test
    fun channelSettingsShowTheSalonsLinkedAccountsAndTopicsFollowTheSwitches() {
        // Two channel types go into the catalog database; their index values set the row order of
        // the list below.
        write("alarm_profile_setting_types", mapOf(
            "kko" to mapOf("index" to 1, "name" to "Kakao", "profile_type" to "kko", "alarm_channel_name" to "KakaoTalk",
                "auth_web_link" to mapOf("title" to "Kakao", "path" to "about:blank")),
            "sms" to mapOf("index" to 2, "name" to "SMS", "profile_type" to "sms", "alarm_channel_name" to "SMS")), dbUrl("constant"))
        write("alarm_setting_types/salon/a", mapOf("index" to 1, "name" to "Thanks", "activity_type" to "thanks"), dbUrl("constant"))
        // A linked, active profile for the first channel type is written to the activity database.
        write("salon_alarm_settings/$salonKey/integrated_profile_thumbs/kko",
            mapOf("profile_type" to "kko", "status" to "active", "value" to "@hairroom"), dbUrl("activity"))
        openMain()
        val alarms = openRow(R.id.row_notification_setting) as NotificationSettingActivity
        tap(alarms.findViewById(R.id.channel_item_layout))
        val channels = next(alarms) as NotificationChannelSettingActivity
        idle(1000)
        val list = channels.findViewById<RecyclerView>(R.id.addList)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The rows are taken as the list's laid-out children, in screen order.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("KakaoTalk", "SMS"), rows.map { it.findViewById<TextView>(R.id.headerTitle).text.toString() })
        assertEquals("@hairroom", rows[0].findViewById<TextView>(R.id.valueText).text.toString())
        // The linked profile's value shows on its own channel's row only.
        assertFalse(rows[1].findViewById<TextView>(R.id.valueText).text.contains("@hairroom"))
        tap(rows[0].findViewById(R.id.itemContainer))
        // Tapping a linked channel opens the web link activity, which is checked through the next
        // started intent.
        assertEquals(LorbefenAuthWebLinkActivity::class.java.name, shadowOf(channels).nextStartedActivity.component!!.className)

        // The edit-event switch of the settings tab: off stays off when the main screen comes back.
        val topics = FirebaseMessaging.getInstance()
        tap(main.findViewById<CompoundButton>(R.id.switch_noti_edit_event))
        comeBack(main)
        assertFalse("editevent_employee_$employeeKey" in topics.subscribedTopics)
        assertTrue("daysales_employee_$employeeKey" in topics.subscribedTopics)
    }

    @Test
    fun bookingWindowsAndPhonesAreSavedAndAnInvalidPhoneIsRefused() {
        openMain()
        // Saved earlier: book from 1 day 2 hours ahead, cancel until 3 hours before.
        write("employee_settings/$employeeKey", mapOf("employee_key" to employeeKey, "salon_key" to salonKey, "is_enable_booking" to true,
            "booking_period" to mapOf("from_interval" to 93600, "to_interval" to 7776000),
            "customer_event_cancel_info" to mapOf("is_enable" to true, "begin_at_ago_block_interval" to 10800)))
        ShareBookingLinkArgs("https://book.example/salon1", "Book here", null, null).startActivity(main)
        val sheet = next(main)
        idle(1000)
        tap(sheet.findViewById(R.id.settingBtn))
        val settings = next(sheet) as RevisitBookingActivity
        idle(1000)

        // One more hour ahead: the days stay.
        tap(settings.findViewById(R.id.before_time_layout))
        idle(1000)
        // One row on the hour wheel makes 26 + 1 = 27 hours, or 97200 s.
        turn(popup(R.id.pickerView_hour) as PickerView, 1)
        tap(popup(R.id.poptip_button_container))
        // Bookable for one more day (91 days).
        tap(settings.findViewById(R.id.end_time_layout))
        idle(1000)
        // One more day makes 91 days, or 7862400 s.
        turn(popup(R.id.pickerView) as PickerView, 1)
        tap(popup(R.id.poptip_button_container))
        // Cancel closes one day earlier: the hours stay.
        tap(settings.findViewById(R.id.cancel_layout))
        idle(1000)
        // One more day on the cancel wheel makes 3 hours + 86400 s = 97200 s.
        turn(popup(R.id.pickerView_date) as PickerView, 1)
        tap(popup(R.id.poptip_button_container))

        // IntlPhoneInput's first child is its text field, so typing goes there.
        fun type(id: Int, text: String) = (settings.findViewById<IntlPhoneInput>(id).getChildAt(0) as EditText).setText(text)
        type(R.id.stylist_phone_edit, "+82 10-1234-5678")
        // "123" is not a valid number, so the save is refused, the screen stays open, and the
        // stored window is still 93600.
        type(R.id.salon_phone_edit, "123")
        tap(settings.findViewById(R.id.settingTextBtn))
        assertFalse(settings.isFinishing)
        assertEquals(93600L, ((map("employee_settings/$employeeKey")["booking_period"] as Map<*, *>)["from_interval"] as Number).toLong())

        type(R.id.salon_phone_edit, "+82 2-312-3456")
        tap(settings.findViewById(R.id.settingTextBtn))
        val saved = map("employee_settings/$employeeKey")
        val period = saved["booking_period"] as Map<*, *>
        assertEquals(97200L, (period["from_interval"] as Number).toLong())
        assertEquals(91 * 86400L, (period["to_interval"] as Number).toLong())
        assertEquals(97200L, ((saved["customer_event_cancel_info"] as Map<*, *>)["begin_at_ago_block_interval"] as Number).toLong())
        // Saved numbers drop the spaces and dashes: "+82 10-1234-5678" becomes "+821012345678".
        assertEquals("+821012345678", saved["employee_phone"])
        assertEquals("+8223123456", saved["salon_phone"])
        assertTrue(settings.isFinishing)
    }
}
