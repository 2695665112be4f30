/*
 * Tests the online menu board. Drag reordering is saved with the settings button, a service then a
 * section are removed from row popups, and a new section is added with picked services and then
 * renamed. boardWithTwoSections seeds one service type, three services, and a board with Cuts
 * (sv1, sv2) and Colors (sv3). The board lists a header row per section followed by its services,
 * so positions 0–2 are Cuts, Basic cut, Long cut and 3–4 are Colors, Color. sections reads back
 * the stored names and service keys for each assertion.
 */
package com.lorbefen.android.menus

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.lorbefen.android.App
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.onlineservice.OnlineServiceAdapter
import com.lorbefen.android.ui.activity.RevisitBookingActivity
import com.lorbefen.android.ui.activity.ServiceListOnlineActivity
import com.lorbefen.android.ui.activity.ServiceListReorderActivity
import com.lorbefen.android.ui.activity.ServiceTypeCreateActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** [menus] online menu board: reorder and save, remove a service or a section, add and rename a section. */
class OnlineBoardTest : AppTest() {
    /**
     * The constant database's address depends on whether the build is a dev build, and the service
     * type is written there.
     */
    private val constant get() = "https://" + (if (App.isDevBuild) "sample-dev-" else "sample-prod-") + "constant.firebaseio.example/"

    @Before
    fun boardWithTwoSections() {
        App.setCurrentSalon(SalonPair("s1", Salon().apply { key = "s1"; name = "Salon"; currency_code = "KRW" }))
        App.setLoggedEmployee(Employee().apply { name = "Jo" }, "e1")
        App.setCurrentEmployee(Employee().apply { name = "Jo" }, "e1")
        // Service type t1 is the related type of the Cuts section and the type of all three
        // services.
        write("system/all_service_types/t1", mapOf("name" to "cut", "index" to 1, "localized_name" to mapOf("en" to "Cut")), constant)
        for ((key, name) in listOf("sv1" to "Basic cut", "sv2" to "Long cut", "sv3" to "Color"))
            write("salon_services/s1/$key", mapOf("name" to name, "duration" to 1800, "price" to 20000.0, "service_type_key" to "t1", "salon_key" to "s1"))
        write("employee_menu_boards/e1", mapOf("employee_key" to "e1", "salon_key" to "s1", "created_at" to 100.0, "section_list" to listOf(
                mapOf("name" to "Cuts", "related_service_type_key" to "t1", "service_key_list" to listOf("sv1", "sv2")),
                mapOf("name" to "Colors", "service_key_list" to listOf("sv3")))))
    }


    private fun openBoard(): ServiceListOnlineActivity {
        val revisit = start(RevisitBookingActivity::class.java, Intent().putExtra("URL_STRING", "https://book.example/s1"))
        // The board belongs to online booking, which shows once it is turned on.
        tap(revisit.findViewById(R.id.switch_reservation_active))
        tap(revisit.findViewById(R.id.onlineServiceContainer))
        return next(revisit) as ServiceListOnlineActivity
    }

    /** The list of [screen] (the board or the service picker), laid out. */
    private fun list(screen: Activity): RecyclerView {
        // A manual measure and layout makes the RecyclerView bind rows, so holders exist for the
        // positions looked up.
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return list
    }

    @Suppress("UNCHECKED_CAST")
    private fun sections(): List<Pair<Any?, Any?>> = (read("employee_menu_boards/e1/section_list") as List<Map<*, *>>)
            .map { it["name"] to it["service_key_list"] }

    @Test
    fun reorderedBoardIsSaved() {
        val board = openBoard()
        tap(board.findViewById(R.id.settingBtn))
        // Finds the OnlineServiceAdapter inside its wrapping adapters, so its drag callbacks can
        // be called directly.
        val adapter = WrapperAdapterUtils.findWrappedAdapter(list(board).adapter, OnlineServiceAdapter::class.java)
        // What a finished drag does: the group moved below the other, then a child moved up.
        adapter.onMoveGroupItem(0, 1)
        adapter.onGroupDragFinished(0, 1, true)
        adapter.onMoveChildItem(1, 1, 1, 0)
        adapter.onChildDragFinished(1, 1, 1, 0, true)
        idle(500)
        // The store changes only on this tap, not during the drag.
        tap(board.findViewById(R.id.settingTextBtn))
        assertEquals(listOf("Colors" to listOf("sv3"), "Cuts" to listOf("sv2", "sv1")), sections())
        // The reloaded board gives each row a stable id of its own.
        val rows = list(board).adapter!!
        // 2 headers + 3 services = 5 rows, all with distinct ids.
        assertEquals(5, (0 until rows.itemCount).map { rows.getItemId(it) }.toSet().size)
        // Saving keeps the board's original created_at of 100.
        assertEquals(100.0, (read("employee_menu_boards/e1/created_at") as Number).toDouble(), 0.0)
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.settingBtn).visibility)
    }

    @Test
    fun serviceThenSectionAreRemoved() {
        val board = openBoard()
        // Position 1 is Basic cut (sv1).
        tap(list(board).findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.container))
        tap(popupRoots().last().findViewById(R.id.popupRemoveBtn))
        assertEquals(listOf("Cuts" to listOf("sv2"), "Colors" to listOf("sv3")), sections())

        // After that removal, position 2 is the Colors header.
        tap(list(board).findViewHolderForAdapterPosition(2)!!.itemView.findViewById(R.id.serviceTypeContainer))
        tap(popupRoots().last().findViewById(R.id.popupRemoveBtn))
        assertEquals(listOf("Cuts" to listOf("sv2")), sections())
        // Each row yields its header text from serviceType, or its service text from serviceName
        // when it has no serviceType view.
        assertEquals(listOf("Cuts", "Long cut"), (0 until list(board).adapter!!.itemCount).map {
            list(board).findViewHolderForAdapterPosition(it)!!.itemView.let { row ->
                (row.findViewById<TextView>(R.id.serviceType) ?: row.findViewById(R.id.serviceName)).text.toString() } })
    }

    @Test
    fun sectionIsAddedWithItsServicesThenRenamedButNeverWithoutAName() {
        val board = openBoard()
        tap(board.findViewById(R.id.fab_service))
        val create = next(board) as ServiceTypeCreateActivity
        // An empty name only shows the toast and stays on this screen.
        tap(create.findViewById(R.id.save_text_btn))
        assertEquals(context.getString(R.string.msg_Enter_name), ShadowToast.getTextOfLatestToast())
        create.findViewById<TextView>(R.id.input_name).text = "Perms"
        tap(create.findViewById(R.id.save_text_btn))
        val picker = next(create) as ServiceListReorderActivity
        // The row at position 3 of the picker is sv3, as the stored result below confirms.
        tap(list(picker).findViewHolderForAdapterPosition(3)!!.itemView.findViewById(R.id.container))
        tap(picker.findViewById(R.id.nextBtn))
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Results pass from picker to create to board by hand. The create screen's result reaches
        // the board with no data.
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        shadowOf(board).receiveResult(create.intent, Activity.RESULT_OK, null)
        idle(1000)
        // Perms is appended after the existing sections with sv3, which stays in Colors too.
        assertEquals(listOf("Cuts" to listOf("sv1", "sv2"), "Colors" to listOf("sv3"), "Perms" to listOf("sv3")), sections())
        assertEquals("Perms", list(board).findViewHolderForAdapterPosition(5)!!.itemView.findViewById<TextView>(R.id.serviceType).text.toString())

        // Position 0 is the Cuts header. Its popup's edit button opens the create screen with the
        // name filled in.
        tap(list(board).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.serviceTypeContainer))
        tap(popupRoots().last().findViewById(R.id.popupEditBtn))
        val rename = next(board) as ServiceTypeCreateActivity
        val name = rename.findViewById<TextView>(R.id.input_name)
        assertEquals("Cuts", name.text.toString())
        name.text = "Short cuts"
        tap(rename.findViewById(R.id.save_text_btn))
        assertEquals(Activity.RESULT_OK, shadowOf(rename).resultCode)
        // Only the first section's name changed; its keys and the other sections are untouched.
        assertEquals(listOf("Short cuts" to listOf("sv1", "sv2"), "Colors" to listOf("sv3"), "Perms" to listOf("sv3")), sections())
    }
}
