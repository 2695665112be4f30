/*
 * Drives the settings tab from a real app start and checks where each screen's result lands. Salon
 * info, working hours and break times go to the database, calendar choices go to
 * SalonMainActivity's stored setting, and notification switches go to messaging topics. Each test
 * calls openMain and opens a row with openRow. It then reads results back with map or read,
 * usually after an idle so that writes can land. Before each test, the companion calendar setting
 * and view mode are reset, because they outlive activities and would carry over from one test to
 * the next.
 */
package com.lorbefen.android.settings

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.ui.activity.TicketListActivity
import com.lorbefen.android.ui.activity.TicketMenuDetailActivity
import org.robolectric.shadows.ShadowDialog
import com.lorbefen.android.model.Breaktime
import com.lorbefen.android.model.CalendarSetting
import com.lorbefen.android.ui.CalendarFragment
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.AddNewServiceTypeActivity
import com.lorbefen.android.ui.activity.BreakTimeActivity
import com.lorbefen.android.ui.activity.CalendarSettingsActivity
import com.lorbefen.android.ui.activity.MemberExtendActivity
import com.lorbefen.android.ui.activity.SalonInfoEditActivity
import com.lorbefen.android.ui.activity.SelectExpertActivity
import com.lorbefen.android.ui.activity.ServiceDetailActivity
import com.lorbefen.android.ui.activity.TimeSettingActivity
import com.lorbefen.android.ui.login.IntroActivity
import com.lorbefen.android.weekview.WeekViewEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The settings tab and the salon settings screens it opens, reached from the app's start. */
@Suppress("UNCHECKED_CAST")
class SettingsTest : SalonScreenTest() {
    @Before
    fun resetCompanion() {
        // Without this, a test that switched to the monthly view would leave that view for the
        // next test.
        SalonMainActivity.calendarSetting = CalendarSetting()
        SalonMainActivity.setCurrentCalendarViewMode(com.lorbefen.android.model.CalendarType.DAY_CALENDAR)
    }

    @Test
    fun managerEditsSalonInfo() {
        openMain()
        val edit = openRow(R.id.row_salon_info) as SalonInfoEditActivity
        // Coming back from a picker runs the set-up again; the experts must not pile up.
        comeBack(edit)
        tap(edit.findViewById(R.id.expert_selector_layout))
        val expertIntent = shadowOf(edit).nextStartedActivity
        assertEquals(SelectExpertActivity::class.java.name, expertIntent.component!!.className)
        // openMain saved one expert, so a list of exactly one shows that the set-up run by
        // comeBack did not add it again.
        assertEquals(1, (expertIntent.getSerializableExtra("EXPERT_LIST") as List<*>).size)

        edit.findViewById<TextView>(R.id.salon_capa_title).text = "Hair Studio"
        edit.findViewById<TextView>(R.id.location_detail).text = "2F"
        edit.findViewById<TextView>(R.id.address_notice).text = "Parking behind"
        // Saving writes the name, detail and notice to the salon node. The idle gives the write
        // time to land before it is read.
        tap(edit.findViewById(R.id.settingTextBtn))
        idle(1000)
        val salon = map("salons/$salonKey")
        assertEquals("Hair Studio", salon["name"])
        assertEquals("2F", salon["address_detail"])
        assertEquals("Parking behind", salon["address_notice"])
        // RESULT_OK together with finishing shows that the screen closed on success, unlike the
        // blank-name case.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun typedSalonNameSurvivesAVisitToTheExpertPicker() {
        openMain()
        val edit = openRow(R.id.row_salon_info) as SalonInfoEditActivity
        edit.findViewById<TextView>(R.id.salon_capa_title).text = "Hair Studio"
        tap(edit.findViewById(R.id.expert_selector_layout))
        assertEquals(SelectExpertActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
        comeBack(edit) // the picker is left without a choice
        tap(edit.findViewById(R.id.settingTextBtn))
        idle(1000)
        // The title typed before the visit must still be what is saved, so the set-up that runs
        // again on resume must not overwrite the field.
        assertEquals("Hair Studio", map("salons/$salonKey")["name"])
    }

    @Test
    fun timezoneDoneWithoutTurningKeepsTheSalonsZone() {
        App.setVersionValue(App.version + ".dev") // this test's own dev build, where the debug switch opens the timezone row
        openMain()
        // The debug switch is on the settings tab, so it has to be turned before the info screen
        // opens.
        tap(main.findViewById(R.id.switch_extreme_debug))
        val edit = openRow(R.id.row_salon_info) as SalonInfoEditActivity
        tap(edit.findViewById(R.id.timezone_layout))
        // The timezone popup is confirmed with its picker untouched, and the zone written in
        // openMain must remain.
        tap(popup(R.id.poptip_button_container))
        tap(edit.findViewById(R.id.settingTextBtn))
        assertEquals("Asia/Seoul", map("salons/$salonKey")["timezone_identifier"])
        assertTrue(edit.isFinishing)
    }

    @Test
    fun ticketAndPrepaidMenusOpenForEditAndDeleteFromTheSettingsTab() {
        write("salon_ticket_menus/$salonKey/m1", mapOf("name" to "Ten cuts", "price" to 100000.0, "salon_key" to salonKey))
        write("salon_prepaid_menus/$salonKey/p1", mapOf("name" to "Gold", "price" to 50000.0, "salon_key" to salonKey))
        openMain()
        // Without the salon's ticket_and_prepaid feature the row only tells the user.
        tap(main.findViewById(R.id.row_ticket_menus))
        // No activity starts, because the employee's permissions do not yet have the feature.
        assertNull(shadowOf(main).nextStartedActivity)
        // Turns the feature on under the employee's permission node. The idle lets the tab see the
        // change before the row is tapped again.
        DataService().getEmployeePermissionRef()!!.child("features/ticket_and_prepaid").setValue(mapOf("is_enable" to true, "is_visible" to true))
        idle(1000)

        val tickets = openRow(R.id.row_ticket_menus) as TicketListActivity
        tap(menuRow(tickets))
        val ticketEdit = next(tickets) as TicketMenuDetailActivity
        ticketEdit.findViewById<TextView>(R.id.name_title_edittext).text = "Twelve cuts"
        // The name is saved back to the existing m1 node, not to a new one.
        tap(ticketEdit.findViewById(R.id.settingTextBtnLayout))
        idle(1000)
        assertEquals("Twelve cuts", map("salon_ticket_menus/$salonKey/m1")["name"])

        val prepaids = openRow(R.id.row_prepaid_menus) as TicketListActivity
        tap(menuRow(prepaids))
        val prepaidEdit = next(prepaids) as TicketMenuDetailActivity
        // Delete asks in a dialog first, and only the positive button removes the node.
        tap(prepaidEdit.findViewById(R.id.delete_layout))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).let { tap(it) }
        idle(1000)
        assertNull(read("salon_prepaid_menus/$salonKey/p1"))
    }

    /** The first menu row of a ticket or prepaid list. */
    private fun menuRow(list: TicketListActivity): View {
        // A RecyclerView binds no rows until it is measured and laid out, so the list gets an
        // exact 1000 by 3000 box.
        val rows = list.findViewById<RecyclerView>(R.id.ticketPrepaidList)
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 3000)
        // The !! fails the test here when the list has no first row.
        return rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.detail_layout)
    }

    @Test
    fun addressSearchFillsTheAddressOnlyFromAFoundPlace() {
        openMain()
        val edit = openRow(R.id.row_salon_info) as SalonInfoEditActivity
        // The search finds nothing by itself: the address stays.
        tap(edit.findViewById(R.id.location_btn))
        // With nothing found, the search screen finishes at once.
        val search = next(edit)
        assertTrue(search.isFinishing)
        // receiveResult hands the finished search's result code and data to the info screen, as
        // returning from it would.
        shadowOf(edit).receiveResult(search.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        idle()
        // A result without a place leaves the address from openMain in place.
        assertEquals("1 Main St", edit.findViewById<TextView>(R.id.location).text.toString())

        // A place the search returns (given here) fills address and detail and is saved with its id and position.
        val place = object : Place() {
            override fun getId() = "p1"
            override fun getName() = "Gangnam Tower"
            override fun getAddress() = "12 Teheran-ro"
            override fun getLatLng() = LatLng(37.5, 127.0)
            override fun describeContents() = 0
            override fun writeToParcel(dest: android.os.Parcel, flags: Int) {}
        }
        tap(edit.findViewById(R.id.location_btn))
        val request = shadowOf(edit).nextStartedActivity
        // RESULT_OK with the place under this extra key stands for a successful search.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, android.content.Intent().putExtra("places/selected_place", place))
        idle()
        assertEquals("Gangnam Tower", edit.findViewById<TextView>(R.id.location_detail).text.toString())
        tap(edit.findViewById(R.id.settingTextBtn))
        idle(1000)
        val salon = map("salons/$salonKey")
        assertEquals("12 Teheran-ro", salon["address"])
        assertEquals("Gangnam Tower", salon["address_detail"])
        assertEquals("p1", salon["google_place_id"])
        // A delta of 0.0 means the latitude must come back exactly as given.
        assertEquals(37.5, (salon["latitude"] as Number).toDouble(), 0.0)
    }

    @Test
    fun salonInfoRefusesEmptyName() {
        openMain()
        val edit = openRow(R.id.row_salon_info) as SalonInfoEditActivity
        // Blanks alone count as an empty name, so nothing is written and the screen stays open.
        edit.findViewById<TextView>(R.id.salon_capa_title).text = "  "
        tap(edit.findViewById(R.id.settingTextBtn))
        assertEquals("Hair Room", map("salons/$salonKey")["name"])
        assertFalse(edit.isFinishing)
    }

    @Test
    fun nonManagerSeesNoSalonRows() {
        openMain(manager = false)
        // A non-manager loses every salon-wide row, while break time, which belongs to the
        // employee, stays visible.
        for (row in listOf(R.id.row_salon_info, R.id.row_working_hours, R.id.row_removed_customers, R.id.row_ticket_menus))
            assertEquals(View.GONE, main.findViewById<View>(row).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.row_break_time).visibility)
    }

    @Test
    fun workingHoursPerDayDayOffAndAllDays() {
        openMain()
        val hours = openRow(R.id.row_working_hours) as TimeSettingActivity
        // Once the hours load, each day's text shows open and close joined by a tilde.
        assertTrue(hours.getMondayText().text.contains("~"))

        // Monday set to close when it opens: saving moves the close one 30-minute step later.
        write("salons/$salonKey/setting/workhours/mon/close_interval", 36000)
        // The picker opens on the database values just written, where close equals open at 36000.
        tap(hours.findViewById(R.id.time_monday_layout))
        idle(1000)
        tap(popup(R.id.doneButton))
        idle(1000)
        val mon = map("salons/$salonKey/setting/workhours/mon")
        assertEquals(36000L, (mon["open_interval"] as Number).toLong())
        // 37800 is 36000 plus 1800 seconds, which is one 30-minute step.
        assertEquals(37800L, (mon["close_interval"] as Number).toLong())
        // mon is index 1 in days, so its weekday is 2.
        assertEquals(2L, (mon["weekday"] as Number).toLong())
        assertEquals(false, mon["is_day_off"])
        // Saving a day also stamps the setting's updated_at with a positive value.
        assertTrue((read("salons/$salonKey/setting/updated_at") as Number).toLong() > 0)

        // Tuesday off.
        tap(hours.findViewById(R.id.time_tuesday_layout))
        idle(1000)
        // In the day popup this switch marks the day off, and done then saves is_day_off as true.
        tap(popup(R.id.push_daily_switch))
        tap(popup(R.id.doneButton))
        idle(1000)
        assertEquals(true, map("salons/$salonKey/setting/workhours/tue")["is_day_off"])
        // The day's text becomes the day-off label instead of a time range.
        assertEquals(hours.getString(R.string.sub_Day_off), hours.getTuesdayText().text.toString())

        // Wednesday's hours for every day, the day off included.
        tap(hours.findViewById(R.id.time_wednesday_layout))
        idle(1000)
        // Applying Wednesday to all days rewrites every day node. Each keeps its own key and
        // weekday but takes Wednesday's hours with is_day_off false, which also clears Tuesday's
        // day off.
        tap(popup(R.id.applyAllDaysButton))
        idle(1000)
        for ((i, d) in days.withIndex()) {
            val day = map("salons/$salonKey/setting/workhours/$d")
            assertEquals(d, day["key"])
            assertEquals((i + 1).toLong(), (day["weekday"] as Number).toLong())
            // 64800 is Wednesday's close from openMain, so Monday's changed close is overwritten
            // too.
            assertEquals(64800L, (day["close_interval"] as Number).toLong())
            assertEquals(false, day["is_day_off"])
        }
    }

    @Test
    fun breakTimeIsCreatedEditedAndCancelled() {
        openMain()
        val create = openRow(R.id.row_break_time) as BreakTimeActivity
        // No title: refused.
        tap(create.findViewById(R.id.settingTextBtn))
        // A save with an empty title leaves the employee's break node absent.
        assertNull(read("employee_breaktimes/$employeeKey"))
        create.findViewById<TextView>(R.id.breaktime_title).text = "Lunch"
        tap(create.findViewById(R.id.settingTextBtn))
        idle(1000)
        // single() proves that exactly one break was created. Its key was made on save and is
        // taken from the map.
        val (key, saved) = (read("employee_breaktimes/$employeeKey") as Map<String, Map<String, Any?>>).entries.single()
        assertEquals("Lunch", saved["title"])
        assertEquals(salonKey, saved["salon_key"])
        // A new break spans one hour: end minus begin is 3600 seconds.
        assertEquals(3600.0, (saved["end_at"] as Number).toDouble() - (saved["begin_at"] as Number).toDouble(), 0.0)
        assertTrue(create.isFinishing)

        // The calendar opens the saved break for editing; its owner renames it.
        val breaktime = Breaktime().apply { title = "Lunch"; employee_key = employeeKey; salon_key = salonKey
            begin_at = (saved["begin_at"] as Number).toDouble(); end_at = (saved["end_at"] as Number).toDouble(); this.key = key }
        // The break is opened from main, as the calendar would open it for an event carrying a
        // break.
        CalendarFragment.openEventEditor(WeekViewEvent().apply { this.breaktime = breaktime }, main)
        val edit = next(main) as BreakTimeActivity
        idle(1000)
        edit.findViewById<TextView>(R.id.breaktime_title).text = "Long lunch"
        tap(edit.findViewById(R.id.settingTextBtn))
        idle(1000)
        assertEquals("Long lunch", map("employee_breaktimes/$employeeKey/$key")["title"])

        // Back closes without saving or removing; its own "cancel this break" action (owner, edit mode) removes it.
        CalendarFragment.openEventEditor(WeekViewEvent().apply { this.breaktime = breaktime }, main)
        val back = next(main) as BreakTimeActivity
        idle(1000)
        back.findViewById<TextView>(R.id.breaktime_title).text = "Nap"
        tap(back.findViewById(R.id.backBtn))
        assertTrue(back.isFinishing)
        // Back finished the screen without writing, so the earlier title remains.
        assertEquals("Long lunch", map("employee_breaktimes/$employeeKey/$key")["title"])
        CalendarFragment.openEventEditor(WeekViewEvent().apply { this.breaktime = breaktime }, main)
        val cancel = next(main) as BreakTimeActivity
        idle(1000)
        val button = cancel.findViewById<View>(R.id.breaktime_cancel_button_layout)
        // The cancel action shows only for the owner in edit mode, and both hold here.
        assertEquals(View.VISIBLE, button.visibility)
        tap(button)
        idle(1000)
        // Cancelling deletes the node under the break's key.
        assertNull(read("employee_breaktimes/$employeeKey/$key"))
        assertTrue(cancel.isFinishing)
    }

    @Test
    fun breakTimePickerConfirmedUnturnedKeepsTheShownEnd() {
        openMain()
        val create = openRow(R.id.row_break_time) as BreakTimeActivity
        create.findViewById<TextView>(R.id.breaktime_title).text = "Lunch"
        tap(create.findViewById(R.id.breaktime_time_end_layout))
        // The end picker is confirmed untouched, so the shown end, one hour after the begin, must
        // be what is saved.
        tap(popup(R.id.poptip_button_container))
        tap(create.findViewById(R.id.settingTextBtn))
        idle(1000)
        val saved = (read("employee_breaktimes/$employeeKey") as Map<String, Map<String, Any?>>).values.single()
        assertEquals(3600.0, (saved["end_at"] as Number).toDouble() - (saved["begin_at"] as Number).toDouble(), 0.0)
    }

    @Test
    fun calendarSettingsAreSavedForTheCalendar() {
        openMain()
        val closed = openRow(R.id.row_calendar_setting) as CalendarSettingsActivity
        // Changed and then left by back: the stored setting must keep 24 hours on.
        closed.findViewById<CompoundButton>(R.id.daily_24h_switch).isChecked = false
        tap(closed.findViewById(R.id.backBtn))
        assertTrue(SalonMainActivity.loadCalendarSetting(main).day_show_24h)

        val settings = openRow(R.id.row_calendar_setting) as CalendarSettingsActivity
        settings.findViewById<CompoundButton>(R.id.daily_24h_switch).isChecked = false
        settings.findViewById<CompoundButton>(R.id.daily_hide_canceled_switch).isChecked = true
        // The monthly radio changes the shared calendar view mode when the screen saves.
        tap(settings.findViewById(R.id.calendar_view_monthly_radio))
        tap(settings.findViewById(R.id.settingTextBtn))
        // Save returns RESULT_OK and stores the setting that loadCalendarSetting reads back below.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        val saved = SalonMainActivity.loadCalendarSetting(main)
        assertFalse(saved.day_show_24h)
        assertTrue(saved.day_hide_canceled)
        assertEquals(com.lorbefen.android.model.CalendarType.MONTH_CALENDAR, SalonMainActivity.getCalendarViewModeValue())
    }

    @Test
    fun notificationSwitchFollowsTheTopic() {
        openMain()
        val topics = com.google.firebase.messaging.FirebaseMessaging.getInstance()
        val daySales = main.findViewById<CompoundButton>(R.id.switch_noti_day_sales)
        // The day-sales switch starts on.
        assertTrue(daySales.isChecked)
        tap(daySales)
        // Turning it off removes only this employee's day-sales topic. The edit-event topic stays
        // subscribed.
        assertFalse("daysales_employee_$employeeKey" in topics.subscribedTopics)
        assertTrue("editevent_employee_$employeeKey" in topics.subscribedTopics)
        tap(daySales)
        assertTrue("daysales_employee_$employeeKey" in topics.subscribedTopics)
    }

    @Test
    fun snowSwitchOfTheTabIsAppliedByTheMainScreen() {
        openMain()
        // Extreme animation counts only in builds that allow it (not this one); the display switches show.
        assertEquals(View.GONE, main.findViewById<View>(R.id.switch_extreme_animation).visibility)
        val snow = main.findViewById<CompoundButton>(R.id.switch_extreme_snow)
        // isShown needs the view and all its ancestors visible, so the display switch is reachable
        // on the tab.
        assertTrue(snow.isShown)
        val flakes = main.findViewById<View>(R.id.snowflakelayout)
        assertEquals(View.GONE, flakes.visibility)
        tap(snow)
        // The snow setting takes effect when main resumes, so comeBack is needed before the flakes
        // change.
        comeBack(main)
        assertEquals(View.VISIBLE, flakes.visibility)
        tap(snow)
        comeBack(main)
        assertEquals(View.GONE, flakes.visibility)
    }

    @Test
    fun membersAndPlanShowsTheRewardAndTheQuestsTheServiceShips() {
        openMain()
        val plan = openRow(R.id.row_member_extend) as MemberExtendActivity
        val texts = visibleTexts(plan)
        // The reward text is formatted with 10 as the amount. The list of texts is the failure
        // message.
        assertTrue(texts.toString(), String.format(context.getString(R.string.desc_Earn_up_to_d_as_reward), 10) in texts)
        assertTrue(texts.toString(), "Share on Facebook" in texts)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // "Services" in the bar is as wide as its text only when text is measured
    fun aNewServiceTakesATypeTheServiceShipsForTheSalonsExpert() {
        openMain()
        val edit = openRow(R.id.row_salon_info)
        tap(edit.findViewById(R.id.expert_selector_layout))
        val experts = next(edit)
        tap(experts.findViewById(R.id.settingTextBtnContainer))
        val services = next(experts)
        tap(services.findViewById(R.id.settingBtn))
        val types = next(services) as AddNewServiceTypeActivity
        idle(1000)
        val list = types.findViewById<RecyclerView>(R.id.serviceTypeList)
        // Only one service type is offered for the salon's single expert.
        assertEquals(1, list.adapter!!.itemCount)
        tap(list.getChildAt(0))
        val detail = next(types) as ServiceDetailActivity
        assertEquals("Cut", detail.findViewById<TextView>(R.id.service_type_value).text.toString())
        detail.findViewById<TextView>(R.id.serviceName).text = "Basic cut"
        tap(detail.findViewById(R.id.save_text_btn))
        // values.single() proves one service was added, and it stores the chosen type's key.
        assertEquals("cut", (map("salon_services/$salonKey").values.single() as Map<*, *>)["service_type_key"])
    }

    @Test
    fun signOutGoesToIntroAndForgetsTheSalon() {
        openMain()
        tap(main.findViewById(R.id.row_sign_out))
        // Signing out starts the intro screen and finishes main.
        val intro = next(main)
        assertEquals(IntroActivity::class.java, intro.javaClass)
        assertTrue(main.isFinishing)
        // The saved salon key is gone from the preferences, and no user stays signed in.
        assertNull(context.getSharedPreferences(SalonMainActivity.prefsName, Context.MODE_PRIVATE).getString(SalonMainActivity.salonKeyKeyName, null))
        assertNull(com.google.firebase.auth.FirebaseAuth.getInstance().currentUser)
    }
}
