/*
 * Drives the home tab of the salon main screen under Robolectric. Each test writes database paths,
 * opens the screen through openMain and finds the home page by its pager tag. It then taps views,
 * follows started activities with next or startedClasses, and checks lists, labels and saved
 * state. Pop-ups such as the language picker are attached as their own windows, so the tests
 * search every root view registered with WindowManagerGlobal. Waiting is done with idle and a
 * time, and one test polls until a list row is bound.
 */
package com.lorbefen.android.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import android.view.WindowManagerGlobal
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.ui.activity.DesignerEventActivity
import com.lorbefen.android.ui.HomeFragment
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.FeedsActivity
import com.lorbefen.android.ui.activity.NotificationActivity
import com.lorbefen.android.utils.LanguagePickerItem
import org.robolectric.Shadows.shadowOf
import com.lorbefen.android.utils.MainTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : MainScreenTest() {

    @Test
    fun featuredCardsOpenTheFeeds() {
        // The salon's plan has the commercial feed (the test's own seeding).
        write("employee_permissions/e1", mapOf("features" to mapOf("commercial_feed" to mapOf("is_enable" to true))), constraintDb)
        write("feeds/f1", mapOf("title" to "Spring sale", "desc" to "d", "priority" to 1), constantDb)
        val main = openMain()
        // tab returns null when the pager has not built that page, so the !! fails the test here
        // rather than at a later lookup.
        val home = tab(main, MainTab.HOME_TAB)!!.requireView()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.welcome_title_container).visibility)

        tap(home.findViewById(R.id.header_layout_featured))
        val feeds = next(main)
        assertTrue(feeds is FeedsActivity)
        // The feed list fills after a delay; idling 1500 ms lets it show the single seeded feed
        // before its count is read.
        idle(1500)
        assertEquals(1, feeds.findViewById<RecyclerView>(R.id.noticeList).adapter!!.itemCount)
    }

    @Test
    fun myMessagesNewestFirstOpenEditorAndPopup() {
        // recent_used_at orders the notes: a2 at 2.0 is newer than a1 at 1.0, so a2 is expected at
        // position 0.
        write("employee_action_items/e1/a1", mapOf("title" to "Old note", "recent_used_at" to 1.0))
        write("employee_action_items/e1/a2", mapOf("title" to "New note", "recent_used_at" to 2.0))
        val main = openMain()
        val list = tab(main, MainTab.HOME_TAB)!!.requireView().findViewById<RecyclerView>(R.id.myMessage_recycler)
        // Three rows for two seeded notes: the adapter holds one row beyond the notes, and the
        // newest note is still its first child.
        assertEquals(3, list.adapter!!.itemCount)

        val newest = list.getChildAt(0)
        assertEquals("New note", newest.findViewById<TextView>(R.id.item_title).text.toString())
        tap(newest)
        // startedClasses drains every queued start, so the editor is matched by class-name suffix
        // among all of them.
        assertTrue(startedClasses(main).any { it.endsWith("SmsEditorActivity") })

        // Long press opens the message's popup.
        newest.performLongClick()
        idle()
        val sheet = main.supportFragmentManager.findFragmentByTag("BottomMyMessagePopupDialogFragment")!!
        // endsWith lets other text precede the note's title in the popup's header.
        assertTrue(sheet.requireView().findViewById<TextView>(R.id.my_message_title).text.endsWith("New note"))
    }

    @Test
    fun presetCardsFollowTheLanguageChosenInThePicker() {
        write("preset_message_cards/en/p1", mapOf("title" to "Thanks for your visit", "index" to 0), constantDb)
        // The same key p1 sits under two language folders, and only the folder matching the
        // salon's language_code should be shown.
        write("preset_message_cards/ko/p1", mapOf("title" to "방문 감사합니다", "index" to 0), constantDb)
        val main = openMain(salon = okSalon + ("language_code" to "en"))
        val home = tab(main, MainTab.HOME_TAB) as HomeFragment
        assertEquals(listOf("Thanks for your visit"), home.presetMessages.map { it.title })

        tap(home.requireView().findViewById(R.id.language_container))
        // The picker is not inside the activity's view tree, so every window root is searched and
        // the first one holding pickerView is taken.
        val picker = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
            .firstNotNullOf { it.findViewById<View>(R.id.pickerView) } as View
        // The wheel settles on Korean, then done.
        @Suppress("UNCHECKED_CAST")
        val items = PickerView::class.java.getDeclaredField("items").apply { isAccessible = true }.get(picker) as List<LanguagePickerItem>
        // The wheel cannot be scrolled here, so the private item list and listener are read by
        // reflection and the listener is called with the ko item, as a settled wheel would call
        // it.
        val listener = PickerView::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(picker)
        @Suppress("UNCHECKED_CAST")
        (listener as PickerView.OnValueChangedListener<LanguagePickerItem>).onValueChanged(items.first { it.getCode() == "ko" })
        // The done button lives in the picker's window and is reached through the picker's
        // rootView.
        tap(picker.rootView.findViewById(R.id.poptip_button_container))

        // After done, the presets reload for ko, the label names the language and the salon's
        // stored code becomes ko.
        assertEquals(listOf("방문 감사합니다"), home.presetMessages.map { it.title })
        assertEquals("Korean", home.requireView().findViewById<TextView>(R.id.current_language).text.toString())
        assertEquals("ko", SalonMainActivity.getLanguageCode(main))
    }

    @Test
    fun languagePickerOpensAgainAfterItsDoneButton() {
        val main = openMain()
        val home = tab(main, MainTab.HOME_TAB)!!.requireView()
        fun pickers() = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
            .mapNotNull { it.findViewById<View>(R.id.pickerView) }
        tap(home.findViewById(R.id.language_container))
        // single fails if the first tap opened no picker or more than one.
        val first = pickers().single()
        tap(first.rootView.findViewById(R.id.poptip_button_container))
        // The dismissal is given time to finish before the row is tapped again.
        idle(500)

        tap(home.findViewById(R.id.language_container))
        // Compared by identity: the second tap must produce a new picker view, not only the one
        // already dismissed.
        assertTrue(pickers().any { it !== first })
    }

    @Test
    fun aSalonLanguageOutsideThePickersListStillShowsHome() {
        // "xx" matches no picker item; home must still lay out the language row and keep the code
        // as it is.
        val main = openMain(salon = okSalon + ("language_code" to "xx"))
        val home = tab(main, MainTab.HOME_TAB)!!.requireView()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.language_container).visibility)
        assertEquals("xx", SalonMainActivity.getLanguageCode(main))
    }

    @Test
    fun customerCounterFromTheScoresAndBellAndHeaderOpenTheirScreens() {
        // Two keys under booklink_signed_customer_keys give the 2 in the counter text; the single
        // key in customer_keys does not change it.
        write("salon_scores/s1", mapOf("booklink_signed_customer_keys" to mapOf("c1" to true, "c2" to true), "customer_keys" to mapOf("c1" to true)))
        // Seconds, not milliseconds: a clock at 5,000 ms gives 5.0 s, plus 86,400 for one day
        // ahead; the event ends 3600 s after it begins.
        val tomorrow = System.currentTimeMillis() / 1000.0 + 86400
        write("employee_events/e1/ev1", mapOf("salon_key" to "s1", "employee_key" to "e1", "begin_at" to tomorrow, "end_at" to tomorrow + 3600))
        // The notification points at ev1 through event_log.event_key, so its row resolves to that
        // booking.
        write("employee_notification_feeds/e1/n1", mapOf("type" to "editevent", "created_at" to 1.0e9,
            "event_log" to mapOf("type" to "created", "event_key" to "ev1", "author_employee_key" to "e1", "salon_key" to "s1", "created_at" to 1.0e9)))
        val main = openMain()
        val home = tab(main, MainTab.HOME_TAB)!!.requireView()
        assertEquals(main.getString(R.string.desc_Using_book_link_d, 2), home.findViewById<TextView>(R.id.all_customer_card_desc).text.toString())
        // Called only to empty the started-activity queue, so the next start read is the one the
        // bell opens.
        startedClasses(main)
        tap(home.findViewById(R.id.notiBtn_click))
        val feed = next(main)
        assertTrue(feed is NotificationActivity)
        idle(1000)
        val list = feed.findViewById<RecyclerView>(R.id.noti_list)
        assertEquals(1, list.adapter!!.itemCount)
        // A tapped booking comes back to the main screen (223), which opens its day on the calendar.
        val request = shadowOf(main).peekNextStartedActivityForResult()
        // The row binds its booking once the adapter's AsyncTask has read it.
        val until = System.currentTimeMillis() + 10000
        // Polls for at most 10 s, idling and sleeping so the background read can land, and taps
        // the row's container only once it has a click listener; the loop ends when the feed
        // finishes.
        while (!feed.isFinishing && System.currentTimeMillis() < until) {
            idle(100); Thread.sleep(20)
            list.getChildAt(0)?.findViewById<View>(R.id.noti_detail_item_container)?.takeIf { it.hasOnClickListeners() }?.let { tap(it) }
        }
        assertTrue(feed.isFinishing)
        // Robolectric does not route results between activities, so the feed's result code and
        // intent are delivered to main by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(feed).resultCode, shadowOf(feed).resultIntent)
        idle(500)
        assertEquals(MainTab.CALENDAR_TAB.ordinal, main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.container).currentItem)
        // tomorrow is in seconds, so it is multiplied by 1000 for Date; the calendar must show
        // that day in the full default-locale date format.
        assertTrue(visibleTexts(main).contains(java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL).format(java.util.Date((tomorrow * 1000).toLong()))))

        tap(home.findViewById(R.id.toolbar_expanded_top))
        assertEquals(DesignerEventActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
