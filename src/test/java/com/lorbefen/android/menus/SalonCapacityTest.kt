/*
 * Checks that finishing a share quest on the member-extend screen adds one employee seat to the
 * salon. The salon is seeded both in the database and as App's current salon before the screen
 * starts. The quest button is tapped, and the share is then completed through ShareDialog's test
 * hook. The test then checks the stored count, the completed-quest record and the capacity title.
 */
package com.lorbefen.android.menus

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.share.widget.ShareDialog
import com.lorbefen.android.App
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.ui.activity.MemberExtendActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Salon capacity: a share quest raises max_employee_count by one, only once the share completes. */
class SalonCapacityTest : AppTest() {

    @Test
    fun completedShareQuestAddsOneSeat() {
        write("salons/s1", mapOf("name" to "Salon", "max_employee_count" to 2))
        App.setCurrentSalon(SalonPair("s1", Salon().apply { key = "s1"; name = "Salon"; max_employee_count = 2 }))
        App.setLoggedEmployee(Employee().apply { name = "Jo" }, "e1")

        val screen = start(MemberExtendActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.questList)
        // Measuring and laying out the list creates its view holders; without this step
        // findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.quest_btn))
        // The share stand-in reports a cancel: nothing changes.
        assertEquals(2L, (read("salons/s1/max_employee_count") as Number).toLong())

        ShareDialog.completeShareForTests(screen, "post1")
        idle(500)
        assertEquals(3L, (read("salons/s1/max_employee_count") as Number).toLong())
        // completed_quests must hold exactly one entry, since single() fails on zero or several,
        // and that entry is credited to the logged employee e1.
        assertEquals("e1", ((read("salons/s1/completed_quests") as Map<*, *>).values.single() as Map<*, *>)["employee_key"])
        assertEquals(String.format(context.getString(R.string.title_d_person_salon), 3),
                screen.findViewById<TextView>(R.id.salon_capa_title).text.toString())
    }
}
