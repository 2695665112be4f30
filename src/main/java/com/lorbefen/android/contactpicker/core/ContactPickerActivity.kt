/*
 * Reads display options from the intent and converts the passed customers' phone numbers to E.164,
 * using the salon's country code or, when that is empty, the device location's. Only if
 * READ_CONTACTS is granted does it load contacts, on a worker thread. The worker reads the
 * contacts, phone and e-mail tables, joins rows by contact id, and marks every contact that shares
 * a normalised number with a customer; the main thread then swaps the list in. checkedIds is the
 * selection shared by the rows, the check-all box and the Next button, and marked contacts never
 * enter it.
 */
package com.lorbefen.android.contactpicker.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.ContactSelectConfirmActivity
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.contactpicker.contact.ContactItem
import com.lorbefen.android.contactpicker.picture.ContactPictureType
import com.lorbefen.android.contacts.options.ContactDescription
import com.lorbefen.android.contacts.options.ContactSortOrder
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.google.i18n.phonenumbers.PhoneNumberUtil
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Lists the device's contacts (READ_CONTACTS) with check boxes. Contacts whose number belongs to a
 * customer of the salon (CUSTOMER_LIST) are marked and left unchecked. "Next" hands the checked
 * contacts through DataHolder to ContactSelectConfirmActivity; when that screen imports, this one
 * closes with RESULT_OK and no data.
 */
class ContactPickerActivity : BaseActivity() {

    companion object {
        const val EXTRA_THEME = "EXTRA_THEME"
        const val EXTRA_PICTURE_TYPE = "EXTRA_PICTURE_TYPE"
        const val EXTRA_SHOW_CHECK_ALL = "EXTRA_SHOW_CHECK_ALL"
        const val EXTRA_CONTACT_DESCRIPTION = "EXTRA_CONTACT_DESCRIPTION"
        const val EXTRA_CONTACT_DESCRIPTION_TYPE = "EXTRA_CONTACT_DESCRIPTION_TYPE"
        const val EXTRA_ONLY_CONTACTS_WITH_PHONE = "EXTRA_ONLY_CONTACTS_WITH_PHONE"
        const val EXTRA_CONTACT_SORT_ORDER = "EXTRA_CONTACT_SORT_ORDER"
        const val INTENT_CONTACT_DATA_LIST = "INTENT_CONTACT_DATA_LIST"
        const val INTENT_PRESELECTED_CONTACTS = "INTENT_PRESELECTED_CONTACTS"
        private const val REQUEST_CONTACT_CONFIRM = 113
    }

    lateinit var mGlideRequestManager: RequestManager
    private var pictureType = ContactPictureType.ROUND
    private var description = ContactDescription.PHONE
    private var descriptionType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
    private var sortOrder = ContactSortOrder.AUTOMATIC
    private var onlyWithPhone = false

    private val contacts = ArrayList<ContactItem>()
    /**
     * Thumbnail URIs by contact id; a contact without one is drawn with the placeholder.
     */
    private val photoUris = HashMap<Long, String>()
    /**
     * Insertion order is kept, so the ids reach the confirm screen in the order they were checked.
     */
    private val checkedIds = LinkedHashSet<Long>()
    /**
     * Ids of contacts that share a number with a customer; they are shown dimmed and cannot be
     * checked.
     */
    private val registeredIds = HashSet<Long>()
    // E.164 numbers of the salon's customers, handed on to the confirm screen as CUSTOMER_LIST
    private val registeredPhones = ArrayList<String>()
    private var adapter: ContactAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before the window is created.
        setTheme(intent.getIntExtra(EXTRA_THEME, R.style.ContactPicker_Lorbefen))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cp_contact_picker)
        mGlideRequestManager = Glide.with(this)

        // valueOf throws for a name that is not one of the enum's constants, so callers pass the
        // exact constant name.
        intent.getStringExtra(EXTRA_PICTURE_TYPE)?.let { pictureType = ContactPictureType.valueOf(it) }
        intent.getStringExtra(EXTRA_CONTACT_DESCRIPTION)?.let { description = ContactDescription.valueOf(it) }
        // Without the extra, the preferred description type stays TYPE_MOBILE.
        descriptionType = intent.getIntExtra(EXTRA_CONTACT_DESCRIPTION_TYPE, descriptionType)
        intent.getStringExtra(EXTRA_CONTACT_SORT_ORDER)?.let { sortOrder = ContactSortOrder.valueOf(it) }
        onlyWithPhone = intent.getBooleanExtra(EXTRA_ONLY_CONTACTS_WITH_PHONE, false)
        LogUtils.log("ContactPickerActivity : $pictureType $description $descriptionType $sortOrder onlyWithPhone:$onlyWithPhone")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.title_Select_contacts)

        @Suppress("UNCHECKED_CAST")
        val customers = intent.getSerializableExtra("CUSTOMER_LIST") as? ArrayList<CustomerPair> ?: ArrayList()
        // This country code is the default region when parsing numbers that have no leading plus.
        val countryCode = App.getCurrentSalonPair().salon.country_code.ifEmpty { ViewUtils.getCurrentLocationCountryCode(this) }
        customers.forEach { pair ->
            val phone = toE164(pair.customer.phone ?: pair.customer.national_phone, countryCode)
            if (phone != null) registeredPhones.add(phone)
        }

        val checkAll = findViewById<CheckBox>(R.id.cp_check_all)
        checkAll.visibility = if (intent.getBooleanExtra(EXTRA_SHOW_CHECK_ALL, false)) View.VISIBLE else View.GONE
        // Rebuilds the selection from scratch: unchecking empties it, and checking adds every
        // contact not matched to a customer. Before loading finishes there are no contacts, so
        // checking selects nothing.
        checkAll.setOnClickListener {
            checkedIds.clear()
            if (checkAll.isChecked) contacts.forEach { if (!registeredIds.contains(it.id)) checkedIds.add(it.id) }
            adapter?.notifyDataSetChanged()
            updateDoneButton()
        }

        adapter = ContactAdapter()
        findViewById<RecyclerView>(R.id.cp_contact_list).apply {
            layoutManager = LinearLayoutManager(this@ContactPickerActivity, RecyclerView.VERTICAL, false)
            adapter = this@ContactPickerActivity.adapter
        }

        findViewById<TextView>(R.id.cp_done).setSafeOnClickListener { openConfirm() }
        updateDoneButton()

        // Without the permission the screen closes after the toast, with no result set and without
        // querying contacts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            toast(getString(R.string.permission_deny_desc_contact))
            finish()
            return
        }
        loadContacts(countryCode)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun loadContacts(countryCode: String) {
        // The three queries run off the main thread; contacts itself is only changed inside
        // runOnUiThread.
        Thread {
            val loaded = readContacts()
            // Both sides go through toE164 with the same region, so a device number written in
            // national form matches a customer's international form.
            loaded.forEach { contact ->
                if (contact.getPhones().any { registeredPhones.contains(toE164(it, countryCode)) }) registeredIds.add(contact.id)
            }
            runOnUiThread {
                // The list is replaced whole and every row is rebound, so earlier rows never
                // linger.
                contacts.clear()
                contacts.addAll(loaded)
                findViewById<TextView>(R.id.cp_empty).visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
                adapter?.notifyDataSetChanged()
                updateDoneButton()
                LogUtils.log("ContactPickerActivity : contacts : ${contacts.size} registered : ${registeredIds.size}")
            }
        }.start()
    }

    /** Contacts in the device's display-name order, each with its phones and e-mails by type. */
    private fun readContacts(): ArrayList<ContactItem> {
        val result = ArrayList<ContactItem>()
        val byId = HashMap<Long, ContactItem>()
        // With onlyWithPhone, the query itself filters out contacts that have no number.
        val selection = if (onlyWithPhone) ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1" else null
        // The when is an expression, so a new ContactSortOrder constant needs a branch here before
        // this compiles.
        val order = when (sortOrder) {
            ContactSortOrder.AUTOMATIC -> ContactsContract.Contacts.SORT_KEY_PRIMARY
        }
        // This first query fixes the list and its order; the later queries only attach data to
        // contacts found here.
        contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI),
            selection, null, order
        )?.use { cursor: Cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val contact = ContactItem(id, cursor.getString(1) ?: "")
                cursor.getString(2)?.let { photoUris[id] = it }
                byId[id] = contact
                result.add(contact)
            }
        }
        // Reads the phone rows of all contacts. Rows whose contact is not in byId, such as those
        // filtered out above, are dropped by the safe call, and rows with no number are skipped.
        contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val number = cursor.getString(2) ?: continue
                byId[cursor.getLong(0)]?.addPhone(cursor.getInt(1), number)
            }
        }
        // E-mail rows are joined the same way; only the first address per type is kept.
        contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.ADDRESS),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val address = cursor.getString(2) ?: continue
                byId[cursor.getLong(0)]?.addEmail(cursor.getInt(1), address)
            }
        }
        return result
    }

    /**
     * Returns null for a null, empty or unparseable number, so such numbers never match a
     * customer.
     */
    private fun toE164(phone: String?, countryCode: String): String? {
        if (phone.isNullOrEmpty()) return null
        return try {
            val util = PhoneNumberUtil.getInstance()
            // A number starting with a plus keeps its own country; the region applies only to
            // national forms.
            util.format(util.parse(phone, countryCode), PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Falls back from the preferred type to the first number read, then to an empty string.
     * Example: preferring mobile for a contact with only a home number shows the home number.
     */
    private fun descriptionOf(contact: ContactItem): String = when (description) {
        ContactDescription.PHONE -> contact.getPhone(descriptionType) ?: contact.getPhones().firstOrNull() ?: ""
    }

    private fun updateDoneButton() {
        val done = findViewById<TextView>(R.id.cp_done)
        // The label carries the count, for example the Next text followed by (3) when three
        // contacts are checked.
        done.text = getString(R.string.btn_Next) + " (" + checkedIds.size + ")"
        done.isEnabled = checkedIds.isNotEmpty()
        done.alpha = if (checkedIds.isNotEmpty()) 1f else 0.3f
    }

    /** Hands the checked contacts, their ids and the customers' numbers to the confirm screen. */
    private fun openConfirm() {
        // The picked list follows the display order of contacts, not the order of checking.
        val picked = ArrayList(contacts.filter { checkedIds.contains(it.id) })
        if (picked.isEmpty()) return
        DataHolder.setParcelableList(picked, INTENT_CONTACT_DATA_LIST)
        DataHolder.setParcelableList(ArrayList(checkedIds), INTENT_PRESELECTED_CONTACTS)
        // Under CUSTOMER_LIST this stores E.164 strings, not the CustomerPair objects received
        // under the same intent key.
        DataHolder.setParcelableList(ArrayList(registeredPhones), "CUSTOMER_LIST")
        startActivityForResult(Intent(this, ContactSelectConfirmActivity::class.java), REQUEST_CONTACT_CONFIRM)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No data goes back: the import sheet reads customer extras from any non-null data.
        if (requestCode == REQUEST_CONTACT_CONFIRM && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * An inner class, so rows read the activity's contacts, photos and selection directly.
     */
    inner class ContactAdapter : RecyclerView.Adapter<ContactAdapter.ContactHolder>() {
        inner class ContactHolder(view: View) : RecyclerView.ViewHolder(view) {
            val image: CircleImageView = view.findViewById(R.id.cp_contact_image)
            val name: TextView = view.findViewById(R.id.cp_contact_name)
            val descriptionText: TextView = view.findViewById(R.id.cp_contact_description)
            val registered: TextView = view.findViewById(R.id.cp_contact_registered)
            val check: CheckBox = view.findViewById(R.id.cp_contact_check)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder =
            ContactHolder(LayoutInflater.from(parent.context).inflate(R.layout.cp_contact_item, parent, false))

        override fun getItemCount(): Int = contacts.size

        override fun onBindViewHolder(holder: ContactHolder, position: Int) {
            val contact = contacts[position]
            holder.name.text = contact.displayName
            holder.descriptionText.text = descriptionOf(contact)
            val photo = photoUris[contact.id]
            // The placeholder is set directly; a thumbnail URI is loaded by Glide.
            if (photo == null) holder.image.setImageResource(R.drawable.ic_person_container)
            else mGlideRequestManager.load(photo).into(holder.image)
            val isRegistered = registeredIds.contains(contact.id)
            holder.registered.visibility = if (isRegistered) View.VISIBLE else View.GONE
            // The old listener is detached before isChecked is set; otherwise a recycled row would
            // change the selection of the contact it showed before.
            holder.check.setOnCheckedChangeListener(null)
            holder.check.isChecked = checkedIds.contains(contact.id)
            holder.check.isEnabled = !isRegistered
            holder.itemView.alpha = if (isRegistered) 0.5f else 1f
            // Keeps checkedIds in step with the box and refreshes the Next button.
            holder.check.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) checkedIds.add(contact.id) else checkedIds.remove(contact.id)
                updateDoneButton()
            }
            // A row tap toggles the box, which fires the listener above; rows of customers ignore
            // taps.
            holder.itemView.setOnClickListener { if (!isRegistered) holder.check.isChecked = !holder.check.isChecked }
        }
    }
}
