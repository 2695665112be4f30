/*
 * Exercises the Home tab's my-message popup, the Home help-icon video popups and the Android
 * notice list by seeding stored records, opening the main screen and driving its views. A
 * long-press on a message card opens a popup fragment, which is found by its tag. Tapping one of
 * its options makes the activity create a pending result, which the shadow records in a shared
 * list; the test then feeds it to onActivityResult and resumes the screen. Tests that read the
 * shared list clear it first, and the process-wide YouTube link set is reset when its test ends.
 */
package com.lorbefen.android.main

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.ui.HomeFragment
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.NoticeActivity
import com.lorbefen.android.ui.activity.SmsEditorActivity
import com.lorbefen.android.model.YouTubeLinkSet
import com.lorbefen.android.utils.MainTab
import com.lorbefen.android.widget.SwipeDismissDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity

/**
 * Robolectric's activity manager hands out no pending result; this one keeps what the popup hands back so the
 * test can deliver it to the activity's onActivityResult, as Android does when the pending result is sent.
 */
@Implements(Activity::class)
class PendingResultShadowActivity : ShadowActivity() {
    /**
     * Records the request code and data in call order and returns a real broadcast PendingIntent
     * under the same request code, so the caller still gets a usable object even though the data
     * itself is never sent.
     */
    @Implementation
    protected fun createPendingResult(requestCode: Int, data: Intent, flags: Int): PendingIntent {
        results.add(requestCode to data)
        return PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), requestCode, Intent("pending.result"), flags)
    }

    /**
     * Lives in the companion, so it survives across tests and activity recreation; each test that
     * reads it clears it before use.
     */
    companion object { val results = ArrayList<Pair<Int, Intent>>() }
}

/**
 * Installs the shadow for every Activity created in this class's tests.
 */
@Config(shadows = [PendingResultShadowActivity::class])
class MessagePopupTest : MainScreenTest() {

    /**
     * Throws if the tab is null or is not a HomeFragment.
     */
    private fun home(main: SalonMainActivity) = tab(main, MainTab.HOME_TAB) as HomeFragment

    /** The my-message cards in the order Home lists them (the adapter's own list). */
    private fun titles(main: SalonMainActivity) = home(main).myMessageItems.map { it.title }

    /** Long-presses the card at [at] and returns its popup, if one opened. */
    private fun longPress(main: SalonMainActivity, at: Int): View? {
        // Scrolls first because a view holder exists only for bound, on-screen positions; the !!
        // below fails the test otherwise.
        val list = home(main).requireView().findViewById<RecyclerView>(R.id.myMessage_recycler)
        list.scrollToPosition(at)
        idle()
        list.findViewHolderForAdapterPosition(at)!!.itemView.performLongClick()
        // Waits long enough for the long-press to commit the popup fragment; returns null when no
        // fragment with that tag, or no view for it, exists.
        idle(1100)
        return main.supportFragmentManager.findFragmentByTag("BottomMyMessagePopupDialogFragment")?.view
    }

    /** Long-presses the card titled [title] and taps [option] on its popup. */
    private fun popupOption(main: SalonMainActivity, title: String, option: Int) {
        // The !! makes the test fail if the long-press opened no popup.
        tap(longPress(main, titles(main).indexOf(title))!!.findViewById(option))
    }

    /** Android pauses the screen for the popup's pending result, delivers it and resumes the screen. */
    private fun deliverResult(main: SalonMainActivity) {
        // Takes the oldest recorded result first; it throws if nothing was recorded, which fails
        // the test.
        val (request, data) = PendingResultShadowActivity.results.removeAt(0)
        shadowOf(main).callOnActivityResult(request, Activity.RESULT_OK, data)
        reopen(main)
        idle(600)
    }

    @Test
    fun myMessagePopupUsesFirstEditsAndDeletesTheMessage() {
        // Clears results left over from earlier tests.
        PendingResultShadowActivity.results.clear()
        write("employee_action_items/e1/a1", mapOf("title" to "Old note", "desc" to "Hi", "recent_used_at" to 1.0))
        write("employee_action_items/e1/a2", mapOf("title" to "New note", "desc" to "Hello", "recent_used_at" to 2.0))
        val main = openMain()
        // The higher recent_used_at (2.0) comes first, and the trailing null is the blank card.
        assertEquals(listOf("New note", "Old note", null), titles(main))

        // "Use first" hands the message back (946); Home stamps it as just used and it moves to the front.
        popupOption(main, "Old note", R.id.option_use_first)
        deliverResult(main)
        // The new stamp must exceed the largest seeded value, 2.0, for the card to move ahead.
        assertTrue((read("employee_action_items/e1/a1/recent_used_at") as Number).toDouble() > 2.0)
        assertEquals(listOf("Old note", "New note", null), titles(main))

        // "Edit" opens the message in the editor; saving it writes it back and Home follows.
        popupOption(main, "New note", R.id.option_edit)
        // The Edit option opens the editor as the next activity instead of handing back a pending
        // result.
        val editor = next(main) as SmsEditorActivity
        idle(500)
        editor.findViewById<TextView>(R.id.message_title_edit).text = "Renamed note"
        tap(editor.findViewById(R.id.save_button))
        assertTrue(editor.isFinishing)
        // Resuming the main screen is what lets Home show the renamed title.
        reopen(main)
        idle(600)
        assertEquals("Renamed note", read("employee_action_items/e1/a2/title"))
        assertEquals(listOf("Renamed note", "Old note", null), titles(main))

        // "Delete" removes it from the employee's messages and from Home.
        popupOption(main, "Old note", R.id.option_delete)
        deliverResult(main)
        assertNull(read("employee_action_items/e1/a1"))
        assertEquals(listOf("Renamed note", null), titles(main))
        // Use first and Delete each recorded one result and both were consumed; Edit recorded
        // none.
        assertTrue(PendingResultShadowActivity.results.isEmpty())

        // The trailing blank card holds no message yet: it has no popup.
        assertNull(longPress(main, 1))
    }

    @Test
    fun myMessagePopupStillHandsTheMessageBackAfterARotation() {
        PendingResultShadowActivity.results.clear()
        write("employee_action_items/e1/a1", mapOf("title" to "Old note", "desc" to "Hi", "recent_used_at" to 1.0))
        val main = openMain()
        // The popup must be open before the recreate for the next lines to find it.
        assertTrue(longPress(main, titles(main).indexOf("Old note")) != null)
        val turned = recreate(main) as SalonMainActivity
        // The recreated activity's fragment manager must restore the popup under the same tag.
        val sheet = turned.supportFragmentManager.findFragmentByTag("BottomMyMessagePopupDialogFragment")!!.requireView()
        tap(sheet.findViewById(R.id.option_use_first))
        // single() asserts that exactly one result was recorded after the rotation.
        val (request, data) = PendingResultShadowActivity.results.single()
        assertEquals(946, request)
        // The handed-back Intent carries the message as a serializable ActionItem extra.
        assertEquals("Old note", (data.getSerializableExtra("ACTION_ITEM") as com.lorbefen.android.model.ActionItem).title)
    }

    /**
     * Collects the root view of every window that WindowManagerGlobal tracks, so dialogs can be
     * found by the type of their root view.
     */
    private fun windows() = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }

    @Test
    fun homeHelpIconsOpenTheirVideoPopups() {
        // Written to constantDb rather than the default store.
        write("system/youtube_instruction_link", mapOf("today_my_message" to mapOf("title" to "My messages guide"),
            "today_promotion_message" to mapOf("title" to "Promotions guide")), constantDb)
        val main = openMain()
        try {
            val home = tab(main, MainTab.HOME_TAB)!!.requireView()
            // Each SwipeDismissDialog shows as its own window root.
            fun popups() = windows().filterIsInstance<SwipeDismissDialog>()
            for ((icon, title) in listOf(R.id.myMessage_title_help to "My messages guide", R.id.systemMessages_title_help to "Promotions guide")) {
                tap(home.findViewById(icon))
                // singleOrNull gives null for zero or for several popups, so each icon must open
                // exactly one, and the one before it must already be gone.
                val popup = popups().singleOrNull() ?: error("no popup for $title")
                assertEquals(title, popup.findViewById<TextView>(R.id.DialogTitle).text.toString())
                assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.VideoPlayer).visibility)
                // Back closes the popup.
                popup.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                // Lets the dismissal finish before the popup count is checked.
                idle(1500)
                assertTrue(popups().isEmpty())
            }
        } finally {
            // Without this reset, later tests would see these guide titles.
            SalonMainActivity.setYouTubeLinkSet(YouTubeLinkSet()) // the link set is kept process-wide
        }
    }

    /**
     * Walks the views depth first in child order, so the texts come out in layout order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun noticesListTheAndroidOnesNewestFirst() {
        write("salon_app_notice_links/n1", mapOf("title" to "Older", "created_at" to 1.0e9, "required_app" to mapOf("platform" to "android")))
        write("salon_app_notice_links/n2", mapOf("title" to "Newer", "created_at" to 2.0e9, "required_app" to mapOf("platform" to "android")))
        // The iOS notice is the newest (3.0e9), yet it must not be listed.
        write("salon_app_notice_links/n3", mapOf("title" to "For iOS", "created_at" to 3.0e9, "required_app" to mapOf("platform" to "ios")))
        val main = openMain()
        tap(tab(main, MainTab.SETTINGS_TAB)!!.requireView().findViewById(R.id.row_notice))
        val notices = next(main) as NoticeActivity
        idle(1000)
        val list = notices.findViewById<RecyclerView>(R.id.noticeList)
        // The filter drops every text other than the seeded titles, so only their order and
        // presence are checked.
        assertEquals(listOf("Newer", "Older"), texts(list).filter { it in setOf("Newer", "Older", "For iOS") })
    }
}
