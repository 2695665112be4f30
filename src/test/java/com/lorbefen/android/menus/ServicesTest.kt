/*
 * Drives the salon's menu screens under Robolectric, each test starting from the same signed-in
 * salon and seeded catalog. The catalog holds expert x1 and service type t1, which requires x1,
 * and it is written to the constant database. Each test opens a screen, taps through it, and
 * checks the database and the views. Screens that return results have them handed back by hand,
 * because Robolectric does not deliver activity results on its own.
 */
package com.lorbefen.android.menus

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.discount.DiscountEditFragment
import com.lorbefen.android.discount.DiscountsFragment
import com.lorbefen.android.model.Coupon
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Expert
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.ui.activity.AddNewServiceTypeActivity
import com.lorbefen.android.ui.activity.BasicServiceDurationActivity
import com.lorbefen.android.ui.activity.CouponDetailActivity
import com.lorbefen.android.ui.activity.DiscountDetailActivity
import com.lorbefen.android.ui.activity.SelectExpertActivity
import com.lorbefen.android.ui.activity.ServiceDetailActivity
import com.lorbefen.android.ui.activity.ServiceListOnlineActivity
import com.lorbefen.android.ui.activity.ServicesDiscountsActivity
import com.lorbefen.android.utils.CouponEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** [menus]: services, discounts, coupon, experts, default duration and the online menu board; empty names are refused. */
class ServicesTest : AppTest() {
    /**
     * Root of the shared catalog database; App.isDevBuild picks between the two roots, so catalog
     * writes land in the same database the app reads.
     */
    private val constant get() = "https://" + (if (App.isDevBuild) "sample-dev-" else "sample-prod-") + "constant.firebaseio.example/"

    /**
     * Runs before every test. It sets salon s1 with the ko language, KR country and KRW currency,
     * makes e1 both the logged and the current employee, and seeds one service, sv1: a 1800 s (30
     * min) cut of type t1 priced 20000.
     */
    @Before
    fun signedInSalon() {
        App.setCurrentSalon(SalonPair("s1", Salon().apply { key = "s1"; name = "Salon"; language_code = "ko"; country_code = "KR"; currency_code = "KRW" }))
        App.setLoggedEmployee(Employee().apply { name = "Jo" }, "e1")
        App.setCurrentEmployee(Employee().apply { name = "Jo" }, "e1")
        val names = mapOf("en" to "Hair", "ko" to "Hair", "ja" to "Hair")
        // The third argument sends this write to the catalog database instead of the default one.
        write("system/experts/x1", mapOf("name" to "hair", "index" to 1, "localized_name" to names), constant)
        write("system/all_service_types/t1", mapOf("name" to "cut", "index" to 1, "required_experts" to mapOf("x1" to true),
                "localized_name" to mapOf("en" to "Cut", "ko" to "Cut", "ja" to "Cut")), constant)
        write("salon_services/s1/sv1", mapOf("name" to "Basic cut", "duration" to 1800, "price" to 20000.0,
                "service_type_key" to "t1", "salon_key" to "s1"))
    }


    /**
     * Lays the list out at 1000 x 3000 px so its rows get view holders; the !! throws when no
     * holder exists for the position.
     */
    private fun rowOf(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun serviceIsListedAndRenamedButNeverWithAnEmptyName() {
        val screen = start(ServicesDiscountsActivity::class.java, Intent().putExtra("SALON_KEY", "s1"))
        val list = screen.findViewById<RecyclerView>(R.id.servicesAndDiscountsList)
        val row = rowOf(list, 0)
        assertEquals("Basic cut", row.findViewById<TextView>(R.id.service_name).text.toString())
        // The type label shows t1's localized name, "Cut", not its raw name "cut".
        assertEquals("Cut", row.findViewById<TextView>(R.id.type_text).text.toString())

        // The row shows the service, not the checkout's "sell a ticket" part.
        assertFalse(row.findViewById<View>(R.id.ticket_buy_container).isShown)

        tap(row.findViewById(R.id.item_container))
        val detail = next(screen) as ServiceDetailActivity
        // The sheet's expand icon has an icon's size, so the form stays on screen.
        assertEquals(24f, detail.findViewById<View>(R.id.expand_icon).height / context.resources.displayMetrics.density, 1f)
        val name = detail.findViewById<TextView>(R.id.serviceName)
        // A name of spaces only counts as empty: the save shows the required-name toast and the
        // stored name stays "Basic cut".
        name.text = "  "
        tap(detail.findViewById(R.id.save_text_btn))
        assertEquals(context.getString(R.string.msg_Name_is_required), ShadowToast.getTextOfLatestToast())
        assertEquals("Basic cut", read("salon_services/s1/sv1/name"))

        name.text = "Long cut"
        tap(detail.findViewById(R.id.save_text_btn))
        // A valid save finishes the detail screen, keeps the service type, and updates the row
        // that is already on screen.
        assertTrue(detail.isFinishing)
        assertEquals("Long cut", read("salon_services/s1/sv1/name"))
        assertEquals("t1", read("salon_services/s1/sv1/service_type_key"))
        assertEquals("Long cut", rowOf(list, 0).findViewById<TextView>(R.id.service_name).text.toString())
    }

    @Test
    fun serviceOfATypeNoLongerOfferedIsStillListed() {
        // sv2 points at type t9, which the catalog does not hold; the service must still get a
        // row.
        write("salon_services/s1/sv2", mapOf("name" to "Old perm", "duration" to 3600, "price" to 50000.0,
                "service_type_key" to "t9", "salon_key" to "s1"))
        val screen = start(ServicesDiscountsActivity::class.java, Intent().putExtra("SALON_KEY", "s1"))
        val list = screen.findViewById<RecyclerView>(R.id.servicesAndDiscountsList)
        // The two names are compared as a set, so the test does not depend on row order.
        assertEquals(setOf("Basic cut", "Old perm"), (0..1).map { rowOf(list, it).findViewById<TextView>(R.id.service_name).text.toString() }.toSet())
    }

    @Test
    fun newServiceIsAddedThroughItsType() {
        // Gives the in-memory salon the expert x1 that type t1 requires, before the screen opens.
        App.currentSalonPair.salon.experts = hashMapOf("x1" to Expert())
        val screen = start(ServicesDiscountsActivity::class.java, Intent().putExtra("SALON_KEY", "s1"))
        tap(screen.findViewById(R.id.settingBtn))
        val types = next(screen) as AddNewServiceTypeActivity
        tap(rowOf(types.findViewById(R.id.serviceTypeList), 0))
        val detail = next(types) as ServiceDetailActivity
        assertEquals("Cut", detail.findViewById<TextView>(R.id.service_type_value).text.toString())
        detail.findViewById<TextView>(R.id.serviceName).text = "Perm"
        tap(detail.findViewById(R.id.save_text_btn))
        // Robolectric records the result but does not deliver it, so receiveResult hands it to the
        // type list, which then finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        shadowOf(types).receiveResult(detail.intent, Activity.RESULT_OK, null)
        assertTrue(types.isFinishing)

        // The new service's key is generated, so it is found by its name; single() fails unless
        // exactly one service is called "Perm".
        val saved = (read("salon_services/s1") as Map<*, *>).values.map { it as Map<*, *> }.single { it["name"] == "Perm" }
        assertEquals("t1", saved["service_type_key"])
        val list = screen.findViewById<RecyclerView>(R.id.servicesAndDiscountsList)
        assertEquals(setOf("Basic cut", "Perm"), (0..1).map { rowOf(list, it).findViewById<TextView>(R.id.service_name).text.toString() }.toSet())
    }

    @Test
    fun discountIsEditedThenDeleted() {
        write("salon_discounts/s1/d1", mapOf("name" to "Friends", "value" to 3000.0, "value_as_rate" to false, "salon_key" to "s1"))
        val screen = start(ServicesDiscountsActivity::class.java, Intent().putExtra("SALON_KEY", "s1"))
        // The discounts tab is a fragment inside the same activity; the test takes the only
        // DiscountsFragment attached to it.
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<DiscountsFragment>().single()
        tap(rowOf(tab.requireView().findViewById(R.id.servicesAndDiscountsList), 0).findViewById(R.id.itemContainer))
        val detail = next(screen) as DiscountDetailActivity
        val amount = detail.supportFragmentManager.fragments.filterIsInstance<DiscountEditFragment>().single().requireView()
        amount.findViewById<TextView>(R.id.employee_name).text = "Family"
        // For an existing discount the button reads Save.
        assertEquals(context.getString(R.string.btn_Save), amount.findViewById<TextView>(R.id.complete).text.toString())
        tap(amount.findViewById(R.id.complete))
        assertTrue(detail.isFinishing)
        assertEquals("Family", read("salon_discounts/s1/d1/name"))
        // Still one discount: the edit changed d1 and did not add a second record.
        assertEquals(1, (read("salon_discounts/s1") as Map<*, *>).size)

        tap(rowOf(tab.requireView().findViewById(R.id.servicesAndDiscountsList), 0).findViewById(R.id.itemContainer))
        val again = next(screen) as DiscountDetailActivity
        tap(again.findViewById(R.id.settingTextBtn))
        // Deleting asks first; tapping the dialog's positive button confirms the delete.
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        idle(500)
        // Removing the only discount leaves nothing under the salon, so the read returns null.
        assertEquals(null, read("salon_discounts/s1"))
    }

    @Test
    fun onlineMenuBoardShowsTheEmployeesSectionsWithoutStaleServices() {
        // The section lists sv1 and "gone", a key with no service behind it; only the real service
        // is expected among the visible texts.
        write("employee_menu_boards/e1", mapOf("employee_key" to "e1", "salon_key" to "s1", "section_list" to listOf(
                mapOf("name" to "Cuts", "related_service_type_key" to "t1", "service_key_list" to listOf("sv1", "gone")))))
        val screen = start(ServiceListOnlineActivity::class.java)
        idle(1000)
        val root = screen.window.decorView
        // The window's root is measured at 1080 x 1920 so its children have sizes before the
        // visible texts are gathered.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val texts = visibleTexts(screen)
        // The message prints every visible text, so a failure shows what the screen actually
        // showed.
        assertTrue(texts.toString(), "Cuts" in texts)
        assertTrue(texts.toString(), "Basic cut" in texts)
    }

    @Test
    fun couponReturnsItsDiscountAndChosenPeriodButNeedsAName() {
        // value_as_rate true makes 0.15 a rate, not an amount.
        val coupon = Coupon().apply { discount = Discount().apply { name = "Welcome"; value = 0.15; value_as_rate = true } }
        val screen = start(CouponDetailActivity::class.java, CouponEditor(coupon, false).createIntent(context))
        val name = screen.findViewById<TextView>(R.id.description_text)
        // A single space counts as no name.
        name.text = " "
        tap(screen.findViewById(R.id.completeLayout))
        assertEquals(context.getString(R.string.msg_Name_is_required), ShadowToast.getTextOfLatestToast())

        name.text = "Welcome back"
        tap(screen.findViewById(R.id.periodDaysText))
        val popup = popupRoots().last()
        // One row down on the period wheel gives 8 days, which is 691200 s.
        turnWheelOneRowDown(popup, ::idle)
        tap(popup.findViewById(R.id.doneButton))
        tap(screen.findViewById(R.id.completeLayout))
        val result = shadowOf(screen).resultIntent.getSerializableExtra("COUPON_MODEL") as Coupon
        assertEquals("Welcome back", result.discount.name)
        assertEquals(0.15, result.discount.value, 1e-9)
        assertEquals(8 * 86400.0, result.period, 0.0)
        // It expires the chosen period after it is saved.
        assertEquals(System.currentTimeMillis() / 1000.0 + 8 * 86400, result.expired_at!!, 60.0)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun expertsArePickedAndReturned() {
        write("system/experts/x2", mapOf("name" to "nail", "index" to 2, "localized_name" to mapOf("en" to "Nail")), constant)
        // Empty expert lists open the picker with nothing preselected.
        val screen = start(SelectExpertActivity::class.java, Intent().putExtra("EXPERT_CALLER_TYPE", 0)
                .putExtra("EXPERT_LIST", ArrayList<Expert>()).putExtra("EXPERT_KEY_LIST", ArrayList<String>()))
        // The list also holds the service's shipped experts: tap the seeded one.
        tap(rowOf(screen.findViewById(R.id.expertsList), screen.systemExpertKeys.indexOf("x2")))
        tap(screen.findViewById(R.id.nextBtn))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(arrayListOf("x2"), shadowOf(screen).resultIntent.getSerializableExtra("expertskeys"))
    }

    @Test
    fun defaultServiceDurationIsPickedAndSavedToTheSalonSetting() {
        // 1800 s is shown as 30 minutes.
        App.currentSalonPair.salon.setting.common_service_duration = 1800
        val screen = start(BasicServiceDurationActivity::class.java)
        val minutes = screen.findViewById<TextView>(R.id.edittext_time)
        assertEquals("30", minutes.text.toString())
        tap(screen.findViewById(R.id.value_layout))
        val popup = popupRoots().last()
        turnWheelOneRowDown(popup, ::idle)
        tap(popup.findViewById(R.id.poptip_button_container))
        assertEquals("31", minutes.text.toString())
        tap(screen.findViewById(R.id.settingTextBtn))
        // 31 minutes are stored as 31 x 60 = 1860 s in the salon's setting.
        assertEquals(1860L, (read("salons/s1/setting/common_service_duration") as Number).toLong())
    }
}
