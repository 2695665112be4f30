package com.lorbefen.android.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.ui.activity.FeedsActivity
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
        val home = tab(main, MainTab.HOME_TAB)!!.requireView()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.welcome_title_container).visibility)

        home.findViewById<View>(R.id.header_layout_featured).performClick()
        val feeds = next(main)
        assertTrue(feeds is FeedsActivity)
        idle(1500)
        assertEquals(1, feeds.findViewById<RecyclerView>(R.id.noticeList).adapter!!.itemCount)
    }

    @Test
    fun myMessagesNewestFirstOpenEditorAndPopup() {
        write("employee_action_items/e1/a1", mapOf("title" to "Old note", "recent_used_at" to 1.0))
        write("employee_action_items/e1/a2", mapOf("title" to "New note", "recent_used_at" to 2.0))
        val main = openMain()
        val list = tab(main, MainTab.HOME_TAB)!!.requireView().findViewById<RecyclerView>(R.id.myMessage_recycler)
        list.measure(0, 0); list.layout(0, 0, 2000, 400); idle()
        assertEquals(3, list.adapter!!.itemCount)

        val newest = list.getChildAt(0)
        assertEquals("New note", newest.findViewById<TextView>(R.id.item_title).text.toString())
        newest.performClick()
        idle()
        assertTrue(startedClasses(main).any { it.endsWith("SmsEditorActivity") })

        // Long press opens the message's popup.
        newest.performLongClick()
        idle()
        val sheet = main.supportFragmentManager.findFragmentByTag("BottomMyMessagePopupDialogFragment")!!
        assertTrue(sheet.requireView().findViewById<TextView>(R.id.my_message_title).text.endsWith("New note"))
    }
}
