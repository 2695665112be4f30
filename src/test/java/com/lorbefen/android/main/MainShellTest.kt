/*
 * Opens the main screen through openMain and checks what it does at start and in response to data
 * changes. These include its five tab fragments, saving the salon, the visit stamp, topic
 * subscriptions, the tab chosen by a launch notification, notice badges, the one-time popup card,
 * the suspend dialog, the lab row in dev builds, the notice for employees from another platform,
 * and the first-launch guide. Records are seeded with write, some of them into constantDb, before
 * or after the screen opens. Results are read from views, SharedPreferences, the database, and the
 * windows held by WindowManagerGlobal, since some cards are laid over the window rather than
 * placed inside the activity's views.
 */
package com.lorbefen.android.main

import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.firebase.messaging.FirebaseMessaging
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.ui.LabActivity
import com.lorbefen.android.widget.SwipeDismissDialog
import org.robolectric.shadows.ShadowTextToSpeech
import store.version.check.VersionCheckTask
import com.lorbefen.android.ui.CalendarFragment
import com.lorbefen.android.ui.HomeFragment
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.AppSuspendDialog
import com.lorbefen.android.ui.activity.NoticeActivity
import com.lorbefen.android.ui.activity.PopupOnetimeActivity
import com.lorbefen.android.ui.activity.SalonInfoEditActivity
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.ui.fragment.SettingFragment
import com.lorbefen.android.ui.fragment.StatsFragment
import com.lorbefen.android.ui.login.IntroActivity
import com.lorbefen.android.utils.MainTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainShellTest : MainScreenTest() {

    /**
     * Walks the view tree depth first. A hidden view hides its whole subtree, and the badge counts
     * as shown only when some visible TextView reads exactly "1".
     */
    private fun badgeShown(view: View): Boolean = when {
        view.visibility != View.VISIBLE -> false
        view is TextView -> view.text == "1"
        view is ViewGroup -> (0 until view.childCount).any { badgeShown(view.getChildAt(it)) }
        else -> false
    }

    @Test
    fun shellLoadsTabsStampsVisitAndFollowsTopicSettings() {
        // Day-sales notifications are turned off before the screen opens, so that topic must not
        // be subscribed (checked at the end of this test).
        context.getSharedPreferences(SettingFragment.getNotiPrefsName(), Context.MODE_PRIVATE).edit()
            .putBoolean(SettingFragment.getDaySalesNotiKey(), false).commit()
        val main = openMain()

        assertTrue(tab(main, MainTab.HOME_TAB) is HomeFragment)
        assertTrue(tab(main, MainTab.CALENDAR_TAB) is CalendarFragment)
        assertTrue(tab(main, MainTab.CHECKOUT_TAB) is CheckoutSectionFragment)
        assertTrue(tab(main, MainTab.STAT_TAB) is StatsFragment)
        assertTrue(tab(main, MainTab.SETTINGS_TAB) is SettingFragment)

        // The salon listener chain ends in notifySalonDataChanged, which saves the new salon for the next launch.
        write("salons/s1/name", "Salon B")
        // The saved salon is stored as one string, so the test checks only that it contains the
        // new name.
        val saved = context.getSharedPreferences(SalonMainActivity.prefsName, Context.MODE_PRIVATE)
        assertTrue(saved.getString(SalonMainActivity.salonIdKeyName, "")!!.contains("Salon B"))

        assertNotNull(read("employee_visit_stamps/e1"))
        // Opening the screen records the platform the employee signed in from, here "and".
        assertEquals("and", read("salon_employees/s1/e1/recent_signed_via"))
        // The edit-event topic is subscribed for e1, while the day-sales topic stays off because
        // of the setting made above.
        val topics = FirebaseMessaging.getInstance().subscribedTopics
        assertTrue(topics.contains("editevent_employee_e1"))
        assertFalse(topics.contains("daysales_employee_e1"))
    }

    @Test
    fun reselectingHomeScrollsItToTop() {
        val main = openMain()
        val scroll = tab(main, MainTab.HOME_TAB)!!.requireView().findViewById<View>(R.id.home_scroll_view)
        // Scrolled away from the top, so that reselecting the current tab has something to undo.
        scroll.scrollTo(0, 300)
        tap(main.findViewById(R.id.tab_home))
        assertEquals(0, scroll.scrollY)
    }

    @Test
    fun managerOfSalonWithoutCurrencyCompletesSalonInfo() {
        // A salon given only a name, with no currency, sends the screen to SalonInfoEditActivity.
        val main = openMain(salon = mapOf("name" to "Salon A"))
        assertTrue(startedClasses(main).contains(SalonInfoEditActivity::class.java.name))
    }

    @Test
    fun removedEmployeeIsSignedOut() {
        // An employee flagged is_removed is sent to IntroActivity, and the main screen finishes.
        val main = openMain(employee = mapOf("name" to "Kim", "is_removed" to true))
        assertTrue(startedClasses(main).contains(IntroActivity::class.java.name))
        assertTrue(main.isFinishing)
    }

    @Test
    fun daySalesNotificationOpensCheckoutTab() {
        val main = openMain(launch = Intent().putExtra("type", "daysales"))
        // Tabs are compared by MainTab ordinal, so the bottom bar's positions follow MainTab's
        // order.
        assertEquals(MainTab.CHECKOUT_TAB.ordinal, main.findViewById<com.lorbefen.android.bottombar.BottomBar>(R.id.bottomBar).currentTabPosition)
    }

    @Test
    fun editEventNotificationOpensCalendarTab() {
        // The launch extra "editevent" selects the calendar tab.
        val main = openMain(launch = Intent().putExtra("type", "editevent"))
        assertEquals(MainTab.CALENDAR_TAB.ordinal, main.findViewById<com.lorbefen.android.bottombar.BottomBar>(R.id.bottomBar).currentTabPosition)
    }

    @Test
    fun systemNotificationOpensItsWebLinkOnlyForAndroid() {
        // The link is marked for the android platform.
        write("links/l1", mapOf("title" to "News", "path" to "https://news.test/1", "required_app" to mapOf("platform" to "android")))
        // The launch intent carries only the path of the link record, so its URL is read from the
        // database.
        val main = openMain(launch = Intent().putExtra("type", "system_noti").putExtra("web_link_path", "links/l1"))
        // Reads started activities until one mentions WebView; the sequence ends at the first
        // null.
        val web = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.toString().contains("WebView") }
        assertNotNull(web)
        // The URL may be under any extra key, so every extra is checked for it.
        assertTrue(web!!.extras!!.keySet().any { web.extras!!.get(it) == "https://news.test/1" })
    }

    @Test
    fun unreadCountAndNewNoticeSetBadges() {
        // n1 is for android, dated 4.0e9; n2 is for iOS, dated 1.0. Only n1 should reach the
        // notice list.
        write("salon_app_notice_links/n1", mapOf("title" to "New", "created_at" to 4.0e9, "required_app" to mapOf("platform" to "android")))
        write("salon_app_notice_links/n2", mapOf("title" to "For iOS", "created_at" to 1.0, "required_app" to mapOf("platform" to "ios")))
        val main = openMain()
        // Written after the screen opens, so the count must arrive through a listener and be
        // mirrored into SHARED_PREF_NOTI.
        write("employee_unread_noti_count/e1", 3)
        assertEquals(3, context.getSharedPreferences("SHARED_PREF_NOTI", Context.MODE_PRIVATE).getInt("SHARED_PREF_NOTI_COUNT", 0))

        val settings = tab(main, MainTab.SETTINGS_TAB)!!.requireView()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.notice_badge).visibility)
        assertTrue(badgeShown(main.findViewById(R.id.tab_settings)))

        // Opening the notices clears both badges and shows the android notice.
        tap(settings.findViewById(R.id.row_notice))
        assertEquals(View.GONE, settings.findViewById<View>(R.id.notice_badge).visibility)
        assertFalse(badgeShown(main.findViewById(R.id.tab_settings)))
        val notices = next(main)
        assertTrue(notices is NoticeActivity)
        idle(1000)
        // One row: the iOS notice is left out of the list.
        assertEquals(1, notices.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.noticeList).adapter!!.itemCount)
    }

    /** Opens the main screen with one card on the employee's one-time queue, and the popup it starts. */
    private fun openOneTimePopup(): PopupOnetimeActivity {
        // The card sits in constantDb in English, with the normal card type.
        write("employee_one_time_pop_card/e1", mapOf("title" to "Try it", "body" to "b", "language_code" to "en", "card_type" to "normal"), constantDb)
        val main = openMain()
        // Skips any other started activities until the popup's intent appears; first() throws if
        // none appears.
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == PopupOnetimeActivity::class.java.name }
        val popup = start(PopupOnetimeActivity::class.java, opened)
        idle(1000)
        return popup
    }

    /**
     * All root views that WindowManagerGlobal holds, including dialogs and overlays outside the
     * activity's own view tree.
     */
    private fun windows() = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }

    @Test
    fun oneTimePopupOpensForTheEmployeeInTheirLanguageAndIsDeletedOnceSeen() {
        val popup = openOneTimePopup()
        // Back on the card closes it: the card is seen and taken off the employee's queue.
        val card = windows().filterIsInstance<SwipeDismissDialog>().single()
        // Only the key-up is sent, and that alone closes the card.
        card.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle(1500)
        // A card that was seen is deleted from the employee's queue in constantDb.
        assertNull(read("employee_one_time_pop_card/e1", constantDb))
        assertTrue(popup.isFinishing)
    }

    @Test
    fun oneTimePopupClosedWithItsCloseButtonShowsAgainWhenOpenedNextTime() {
        val first = openOneTimePopup()
        // The card's own close button removes the dialog but leaves the popup screen open until
        // its outside area is tapped.
        tap(windows().filterIsInstance<SwipeDismissDialog>().single().findViewById(R.id.backBtn))
        assertTrue(windows().none { it is SwipeDismissDialog })
        tap(first.findViewById(R.id.touch_outside))
        assertTrue(first.isFinishing)

        // The card was closed, not seen through, so the next opening shows it again.
        start(PopupOnetimeActivity::class.java, first.intent)
        idle(1000)
        assertEquals(1, windows().filterIsInstance<SwipeDismissDialog>().size)
    }

    @Test
    fun suspendedVersionShowsSuspendDialogWithTheStoresVersionAndUpdateOpensTheStore() {
        // The store's latest version is set to 999.1; the finally block clears it so later tests
        // do not see it.
        VersionCheckTask.setLatestVersionForTests("999.1")
        try {
            // Suspend version 999.0 is newer than the running app, so the dialog must appear.
            write("system/app_suspend_and", mapOf("version" to "999.0", "title" to "Closed", "desc" to "Update"), constantDb)
            val main = openMain()
            // The dialog is a fragment placed in android.R.id.content.
            val dialog = (main.supportFragmentManager.findFragmentById(android.R.id.content) as AppSuspendDialog).requireView()
            // The latest-version line is formatted from the store's 999.1.
            assertEquals(main.getString(R.string.version_latest, "999.1"), dialog.findViewById<TextView>(R.id.latest_ver).text.toString())
            startedClasses(main)
            tap(dialog.findViewById(R.id.updateButtonLayout))
            // Update opens the store page for this package through a market URI.
            assertEquals("market://details?id=${main.packageName}", shadowOf(main).nextStartedActivity.dataString)
        } finally {
            VersionCheckTask.setLatestVersionForTests(null)
        }
    }

    @Test
    fun suspendDialogStaysAfterARotation() {
        write("system/app_suspend_and", mapOf("version" to "999.0", "title" to "Closed", "desc" to "Update"), constantDb)
        // After recreation the activity is a new instance, and the dialog must have been restored
        // with it.
        val main = recreate(openMain()) as SalonMainActivity
        val dialog = (main.supportFragmentManager.findFragmentById(android.R.id.content) as AppSuspendDialog).requireView()
        assertEquals("Closed", dialog.findViewById<TextView>(R.id.poptip_title).text.toString())
        // The exit button finishes the main screen.
        tap(dialog.findViewById(R.id.exitButtonLayout))
        assertTrue(main.isFinishing)
    }

    @Test
    fun devBuildOpensTheLabFromSettingsAndItSpeaksTheText() {
        // The ".dev" suffix turns the version into a dev build, which shows the lab row in
        // settings.
        App.setVersionValue(App.version + ".dev") // this test's own dev build
        val main = openMain()
        val row = tab(main, MainTab.SETTINGS_TAB)!!.requireView().findViewById<View>(R.id.row_lab)
        assertEquals(View.VISIBLE, row.visibility)
        tap(row)
        val lab = next(main) as LabActivity
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The text-to-speech engine's initialisation is completed by hand with SUCCESS before
        // anything is spoken.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        lab.findViewById<TextView>(R.id.input_phone).text = "Welcome in"
        tap(lab.findViewById(R.id.save_btn_layout))
        assertEquals("Welcome in", shadowOf(tts).lastSpokenText)
    }

    @Test
    fun olderSuspendVersionLeavesAppOpen() {
        // Suspend version 0.0.1 is older than the app, so no dialog fragment is added.
        write("system/app_suspend_and", mapOf("version" to "0.0.1", "title" to "Closed", "desc" to "Update"), constantDb)
        val main = openMain()
        assertNull(main.supportFragmentManager.findFragmentById(android.R.id.content))
    }

    @Test
    fun employeeFromOtherPlatformSeesNoticeOnce() {
        // Both the salon and the employee come from iOS, which triggers the notice.
        val main = openMain(salon = okSalon + ("created_via" to "ios"), employee = mapOf("name" to "Kim", "recent_signed_via" to "ios"))
        idle(1500)
        // The flag that stops the notice from showing a second time is saved.
        assertTrue(context.getSharedPreferences("SAVED_PREFS_NOTICE_FROM_IOS", Context.MODE_PRIVATE).getBoolean("SAVED_PREFS_NOTICE_FROM_IOS_KEY", false))
        // The notice card is laid over the window through the WindowManager.
        val body = windows().mapNotNull { it.findViewById<TextView>(R.id.poptip_body_content) }.single()
        assertEquals(main.getString(R.string.desc_came_from_other_content), body.text.toString())
    }

    @Test
    fun firstLaunchGuideRunsOnceAndIsRemembered() {
        val main = openMain()
        idle(2000)
        // Depth-first search for the first TapTargetView under a view.
        fun guide(view: View): View? = if (view is TapTargetView) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { guide(g.getChildAt(it)) } }
        // Back cancels each coach mark in turn; the sequence then ends and is remembered.
        repeat(5) {
            // At most five coach marks are closed; once none is left, each remaining iteration
            // skips.
            val target = guide(main.window.decorView) ?: return@repeat
            // Back is sent as a key-down followed by a key-up, the same pair a hardware key
            // produces.
            target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            idle(2000)
        }
        assertTrue(context.getSharedPreferences("SAVED_PREFS_ONBOARDING", Context.MODE_PRIVATE).getBoolean("SAVED_PREFS_ONBOARDING_KEY", false))
        // After the guide the screen no longer reports a first launch.
        assertFalse(main.isFirstLaunch())
    }
}
