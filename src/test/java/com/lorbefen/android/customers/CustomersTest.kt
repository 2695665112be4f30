/*
 * Drives the customer screens of a signed-in salon manager end to end against the database. It
 * covers the detail screen and its asset button, search, manual creation with phone checks, the
 * employee cap, the removed-customers list and import from the phone's contacts. Each test opens
 * the salon with openSalon, which seeds salon s1 with customer c1 and employee e1, then taps
 * through the screens. It checks the visible texts, toasts and dialogs, or the records under
 * salon_customers/s1. Results between screens are handed back by hand with returnResult, and the
 * contact tests install a fake contacts provider before the salon opens.
 */
package com.lorbefen.android.customers

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.lorbefen.android.AppTest
import com.lorbefen.android.ContactSelectConfirmActivity
import com.lorbefen.android.R
import com.lorbefen.android.contactpicker.core.ContactPickerActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.services.ImportCustomerService
import com.lorbefen.android.ui.CustomerRemovedListActivity
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.CustomerEventsActivity
import com.lorbefen.android.ui.activity.CustomerSelectActivity
import com.lorbefen.android.ui.customerdetail.CustomerCreateActivity
import com.lorbefen.android.ui.customerdetail.PhoneVerificationActivity
import com.lorbefen.android.utils.CustomerCreateArgs
import com.lorbefen.android.utils.CustomerImportSheetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CustomersTest : AppTest() {
    /**
     * Counts sign-ups across the test class, so each openSalon signs up with a new address.
     */
    private companion object { var accounts = 0 }

    /**
     * All of s1's customers by key, or an empty map when the path holds nothing or not a map.
     */
    private fun customers(): Map<*, *> = read("salon_customers/s1") as? Map<*, *> ?: emptyMap<Any, Any>()

    /** A signed-in manager with a saved Korean salon, as the salon list leaves it; returns the main screen. */
    private fun openSalon(maxEmployees: Int = 1): Activity {
        val uid = signUp("owner${++accounts}@example.com")
        // maxEmployees becomes max_employee_count, the cap the employee test runs into.
        val salon = Salon().apply { name = "Salon A"; owner_uid = uid; country_code = "KR"; max_employee_count = maxEmployees }
        val emp = Employee().apply { name = "Kim"; this.uid = uid; is_manager = true; key = "e1" }
        // The salon in the database mirrors the model saved in the preferences below.
        write("salons/s1", mapOf("name" to "Salon A", "owner_uid" to uid, "country_code" to "KR", "max_employee_count" to maxEmployees))
        write("salon_employees/s1/e1", mapOf("name" to "Kim", "uid" to uid, "is_manager" to true))
        // c1 keeps its phone in two forms, the +82 form and the national 010 form, which the
        // duplicate-phone and import tests match against.
        write("salon_customers/s1/c1", mapOf("name" to "Lee", "phone" to "+821012345678", "national_phone" to "010-1234-5678", "salon_key" to "s1"))
        // commit is synchronous, so MainActivity finds the salon and the employee when it starts.
        context.getSharedPreferences(SalonMainActivity.preferencesName, Context.MODE_PRIVATE).edit()
            .putString(SalonMainActivity.salonIdName, Gson().toJson(salon))
            .putString(SalonMainActivity.salonKeyName, "s1")
            .putString(SalonMainActivity.savedEmployeeKey, Gson().toJson(emp))
            .putString(SalonMainActivity.savedEmployeeKeyKeyName, "e1").commit()
        val main = next(start(MainActivity::class.java))
        idle(1000)
        return main
    }

    private fun click(activity: Activity, id: Int) = tap(activity.findViewById(id))

    /** Taps the first row showing [text] (its nearest clickable view). */
    private fun clickText(activity: Activity, text: String) {
        fun find(v: View): View? {
            // Only exact, shown text matches, and the first match in depth-first order wins.
            if (v is TextView && v.text.toString() == text && v.isShown) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // error fails the test with the screen's name when the text is not there.
        var view: View? = find(activity.window.decorView) ?: error("no \"$text\" on ${activity.javaClass.simpleName}")
        // Climbs to the nearest ancestor that has a click listener. If there is none, view ends up
        // null and the !! below fails.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        tap(view!!)
    }

    /** Hands [child]'s result back to [parent], as Android does when the child finishes. */
    private fun returnResult(child: Activity, parent: Activity) {
        // The child must already be finishing, or it has no result to hand back.
        assertTrue(child.isFinishing)
        // The child's own intent serves as the request, and its set code and data serve as the
        // result.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle(1000)
    }

    /**
     * The latest dialog must be a MaterialDialog, or the cast fails.
     */
    private fun dialogButton(which: WhichButton) {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(which).performClick()
        idle(1000)
    }

    /** The texts of the dialog shown last. */
    private fun dialogTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // Keeps every non-blank TextView text in the dialog's window, depth first.
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(ShadowDialog.getLatestDialog().window!!.decorView)
        return texts
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Polls against a 15 s wall-clock limit, each round a 50 ms sleep plus a 100 ms idle. On
        // timeout the test fails, naming what it waited for.
        val until = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < until) { if (condition()) return; Thread.sleep(50); idle(100) }
        error("timed out waiting for $what")
    }

    private fun enterPhone(create: Activity, phone: String): Activity {
        click(create, R.id.phone_layout)
        val check = next(create) as PhoneVerificationActivity
        // The international phone input's first child is taken as its text field.
        val input = check.findViewById<net.rimoto.intlphoneinput.IntlPhoneInput>(R.id.input_phone)
        (input.getChildAt(0) as EditText).setText(phone)
        click(check, R.id.save_btn_layout)
        // Returns the verification screen whether or not saving finished it; callers check which
        // happened.
        idle(2000)
        return check
    }

    @Test
    fun customerDetailShowsCustomerAndRemovesIt() {
        val main = openSalon()
        // Three days ago, in seconds, as the event's begin_at; the visit lasts an hour.
        val visitAt = System.currentTimeMillis() / 1000.0 - 3 * 86400
        write("customer_events/c1/ev1", mapOf("salon_key" to "s1", "employee_key" to "e1", "customer_key" to "c1", "begin_at" to visitAt, "end_at" to visitAt + 3600))
        // The flag comes from the employee's permission record (a licence the salon has): shown, not yet enabled.
        val ticketsFeature = DataService().getEmployeePermissionRef()!!.child("features/ticket_and_prepaid")
        ticketsFeature.setValue(mapOf("is_enable" to false, "is_visible" to true))
        idle(1000)
        click(main, R.id.fund_layout_horizontal)
        val select = next(main) as CustomerSelectActivity
        clickText(select, "Lee")
        val detail = next(select) as CustomerEventsActivity
        idle(1000)
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).contains("010-1234-5678"))
        // The visit is listed under its day (the day's header reads the visit's yyyy-MM-dd day).
        val visits = detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.event_list)
        // The visits list must be laid out on screen and hold more than one row: the day's header
        // and at least the visit.
        assertTrue(visits.isShown && visits.height > 0)
        assertTrue(visits.childCount > 1)

        // Without the ticket_and_prepaid feature enabled the asset button only tells the user (the guide popup).
        while (shadowOf(detail).nextStartedActivity != null) Unit
        click(detail, R.id.add_asset_bt)
        // Intents started earlier were drained just above, so null means the asset button started
        // nothing while the feature was disabled.
        assertNull(shadowOf(detail).nextStartedActivity)
        // Instead, some window root holds the guide popup's layout.
        assertTrue(android.view.WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.any { wm.getRootView(it)?.findViewById<View>(R.id.kakaoBtnLayout) != null } })
        // Enabling the flag in the permission record changes the same button's behaviour without
        // reopening the screen.
        ticketsFeature.setValue(mapOf("is_enable" to true, "is_visible" to true))
        idle(1000)
        click(detail, R.id.add_asset_bt)
        // Now the asset button opens a dialog that offers ticket sales.
        assertTrue(dialogTexts().contains(context.getString(R.string.btn_Ticket_sales)))
        ShadowDialog.getLatestDialog().dismiss()

        // The prohibit menu item, once confirmed, marks c1 as removed rather than deleting it.
        shadowOf(detail).clickMenuItem(R.id.action_customer_prohibit)
        idle(1000)
        dialogButton(WhichButton.POSITIVE)
        assertEquals(true, read("salon_customers/s1/c1/is_removed"))
    }

    /** Customers -> search by the end of a name that starts with a Turkish capital İ: the customer is listed. */
    @Test
    fun searchFindsANameStartingWithADottedCapitalI() {
        val main = openSalon()
        // Outside a Turkish locale, Java lower-cases İ to two characters, an i and a combining
        // dot, so the lower-cased name is one character longer than the name. A search by the
        // name's end must still list it.
        write("salon_customers/s1/c2", mapOf("name" to "İbrahim", "salon_key" to "s1"))
        click(main, R.id.fund_layout_horizontal)
        val select = next(main) as CustomerSelectActivity
        select.findViewById<EditText>(R.id.search_customer).setText("him")
        idle(1000)
        assertTrue(visibleTexts(select).toString(), visibleTexts(select).contains("İbrahim"))
    }

    @Test
    fun createCustomerSavesItAndRefusesDuplicatePhoneAndEmptyName() {
        val main = openSalon()
        click(main, R.id.customer_import_layout)
        val sheet = next(main) as CustomerImportSheetActivity
        click(sheet, R.id.contact_action_manually_container)
        val create = next(sheet) as CustomerCreateActivity

        // An empty name is refused before anything is written.
        click(create, R.id.save_btn_layout)
        assertEquals(context.getString(R.string.msg_Enter_name_first), ShadowToast.getTextOfLatestToast())
        // The toast is the only effect: s1 still has just c1.
        assertEquals(1, customers().size)

        // A phone another customer has is refused with that customer's name.
        val taken = enterPhone(create, "010-1234-5678")
        assertFalse(taken.isFinishing)
        // The message also names the customer who already has the number.
        assertTrue(visibleTexts(taken).any { it.contains(context.getString(R.string.msg_Has_customer_with_same_phone)) && it.contains("Lee") })
        // The refused screen stays open, so it is closed by hand.
        taken.finish()

        create.findViewById<EditText>(R.id.create_name).setText("Park")
        val free = enterPhone(create, "010-2222-3333")
        // A free number finishes the verification screen, and its result carries the number back
        // to the create screen.
        returnResult(free, create)
        click(create, R.id.save_btn_layout)
        idle(1000)
        val saved = customers().values.map { it as Map<*, *> }.single { it["name"] == "Park" }
        // 010-2222-3333 is saved in the KR international form: the leading 0 is dropped and +82 is
        // added.
        assertEquals("+821022223333", saved["phone"])
        // The create screen's finish hands RESULT_OK back to the import sheet.
        returnResult(create, sheet)
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)
    }

    @Test
    fun newEmployeeIsRefusedAtTheSalonsEmployeeCount() {
        val main = openSalon(maxEmployees = 1)
        // Opens the create screen straight in employee mode; the other arguments are null or 0.
        val create = start(CustomerCreateActivity::class.java,
            CustomerCreateArgs(CustomerCreateActivity.employeeMode, null, null, 0, null, null).createIntent(main))
        create.findViewById<EditText>(R.id.create_name).setText("Choi")
        click(create, R.id.save_btn_layout)
        // Employee e1 already fills the cap of 1, and the toast names that cap.
        assertEquals(context.getString(R.string.msg_License_support_d_employee_more, 1), ShadowToast.getTextOfLatestToast())
        // Nothing is written, and the screen stays open.
        assertEquals(1, (read("salon_employees/s1") as Map<*, *>).size)
        assertFalse(create.isFinishing)
    }

    @Test
    fun removedCustomersAreRestoredOrRemovedForeverOnlyWithoutEvents() {
        val main = openSalon()
        // A real upload under c3's path gives c3 a photo whose deletion can be checked later.
        val photo = FirebaseStorage.getInstance().getReferenceFromUrl("gs://test-bucket/images/customers/c3/profiles/profile.png")
        val upload = photo.putBytes(byteArrayOf(1, 2, 3))
        // Storage calls complete asynchronously, so the test polls for them.
        waitFor("upload") { upload.isComplete }
        var url = ""
        photo.downloadUrl.addOnSuccessListener { url = it.toString() }
        waitFor("photo url") { url.isNotEmpty() }
        write("salon_customers/s1/c3", mapOf("name" to "Han", "is_removed" to true, "image_url" to mapOf("full" to url)))
        write("salon_customers/s1/c2", mapOf("name" to "Jung", "is_removed" to true))
        write("salon_customers/s1/c4", mapOf("name" to "Yoon", "is_removed" to true))
        // c4 has an event, which keeps it from being removed for good.
        write("customer_events/c4/ev1", true)

        click(main, R.id.row_removed_customers)
        val removed = next(main) as CustomerRemovedListActivity
        clickText(removed, "Jung")
        dialogButton(WhichButton.POSITIVE)
        // POSITIVE restores the customer: is_removed goes back to false.
        assertEquals(false, read("salon_customers/s1/c2/is_removed"))

        clickText(removed, "Yoon")
        // NEGATIVE asks to remove c4 for good. Because c4 has an event, this is refused with a
        // message and c4 stays.
        dialogButton(WhichButton.NEGATIVE)
        assertTrue(dialogTexts().contains(context.getString(R.string.msg_Cannot_remove_client_has_schedule)))
        assertTrue(customers().containsKey("c4"))

        clickText(removed, "Han")
        dialogButton(WhichButton.NEGATIVE)
        // c3 has no events, so it is deleted from the database.
        assertFalse(customers().containsKey("c3"))
        var gone = false
        // Its photo is deleted from storage too, so asking for its download URL now fails.
        photo.downloadUrl.addOnFailureListener { gone = true }
        idle(500)
        assertTrue(gone)
    }

    @Test
    fun importFromContactsAddsNewNumbersOnly() {
        // Two contacts: one with a new number, and one with c1's number written with spaces.
        val picker = openContactPicker(Contacts::class.java, "Park Mina")
        click(picker, R.id.cp_check_all)
        click(picker, R.id.cp_done)
        val confirm = next(picker) as ContactSelectConfirmActivity
        // The confirm list counts (1), since the number c1 already holds is left out.
        waitFor("confirm list") { visibleTexts(confirm).any { it.contains("(1)") } }
        click(confirm, R.id.fab_contact_select_confirm)
        // The import runs in a service. Robolectric does not run started services by itself, so
        // the start intent is taken from the application and handled directly.
        val service = shadowOf(context as android.app.Application).nextStartedService
        Robolectric.buildIntentService(ImportCustomerService::class.java, service).create().handleIntent()
        idle(2000)

        val all = customers().values.map { it as Map<*, *> }
        // c1 plus the one imported contact.
        assertEquals(2, all.size)
        assertEquals("+821022223333", all.single { it["name"] == "Park Mina" }["phone"])
        returnResult(confirm, picker)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
    }

    @Test
    fun contactWhoseSecondMobileIsACustomerIsNotImportedAgain() {
        val picker = openContactPicker(TwoMobiles::class.java, "Lee")
        click(picker, R.id.cp_check_all)
        // The contact's second mobile is already a customer's, so check all counts nothing: (0).
        assertEquals(context.getString(R.string.btn_Next) + " (0)", picker.findViewById<TextView>(R.id.cp_done).text.toString())
    }

    /** Opens the contact picker from the customer tab's import sheet, on a phone holding [provider]'s contacts. */
    private fun openContactPicker(provider: Class<out ContentProvider>, shown: String): ContactPickerActivity {
        // The fake provider answers for the contacts authority before the app queries it.
        Robolectric.setupContentProvider(provider, ContactsContract.AUTHORITY)
        // READ_CONTACTS is granted up front, so the picker can read contacts without a permission
        // request.
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        val main = openSalon()
        click(main, R.id.customer_import_layout)
        val sheet = next(main)
        click(sheet, R.id.contact_action_import_container)
        val picker = next(sheet) as ContactPickerActivity
        // Waits until the contact named [shown] is on screen, which proves the provider was read.
        waitFor("contacts") { visibleTexts(picker).contains(shown) }
        return picker
    }

    /** A phone's contacts, read only: the fakes below answer query alone. */
    abstract class PhoneContacts : ContentProvider() {
        /**
         * Writes are ignored: insert returns null, and delete and update report 0 rows.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** The phone's one contact, Lee, with a new mobile number first and then the customer's. */
    class TwoMobiles : PhoneContacts() {
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            // Columns follow the requested projection, and a column missing from a row's map is
            // filled with null.
            val cursor = MatrixCursor(projection)
            val path = uri.toString()
            val rows = when {
                // Phone queries get both numbers of contact 2 as mobiles, the new number first.
                path.startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()) -> listOf("010-9999-0000", "010 1234 5678").map {
                    mapOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID to 2L,
                        ContactsContract.CommonDataKinds.Phone.TYPE to ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER to it) }
                // The contact has no e-mail addresses.
                path.startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString()) -> emptyList()
                else -> listOf(mapOf(ContactsContract.Contacts._ID to 2L, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY to "Lee"))
            }
            // Each row's values go in projection order; a null projection fails the !!.
            rows.forEach { values -> cursor.addRow(projection!!.map { values[it] }) }
            return cursor
        }
    }

    /** The phone's contacts: one new number and one that is already the salon's customer. */
    class Contacts : PhoneContacts() {
        /**
         * Each contact's id, display name and mobile number.
         */
        private val people = listOf(Triple(1L, "Park Mina", "010-2222-3333"), Triple(2L, "Lee", "010 1234 5678"))

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val cursor = MatrixCursor(projection)
            val path = uri.toString()
            for ((id, name, phone) in people) {
                val values = when {
                    path.startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()) -> mapOf(
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID to id,
                        ContactsContract.CommonDataKinds.Phone.TYPE to ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER to phone)
                    // continue skips every row, so e-mail queries get an empty cursor.
                    path.startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString()) -> continue
                    else -> mapOf(ContactsContract.Contacts._ID to id, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY to name)
                }
                cursor.addRow(projection!!.map { values[it] })
            }
            return cursor
        }
    }
}
