/*
 * Imports contacts picked on an earlier screen into the current salon's customer list. onCreate
 * reads the picked contacts and a phone list from DataHolder. loadSalonCustomers then fetches the
 * salon's customers from Firebase once, and a background task adds their phones to
 * mRegisteredCustomersPhones in E.164 form. After that, loadContacts maps each contact to a
 * Customer off the main thread and posts each one to the list on the UI thread. Contacts whose
 * phone matches a registered phone or an earlier contact are marked removed; the rest are queued
 * in mCustomersToBeSaved, with their positions kept in mIndexListInTotal. When mapping ends, the
 * button becomes an import action that passes these lists to ImportCustomerService through
 * DataHolder.
 */
package com.lorbefen.android

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.aniket.mutativefloatingactionbutton.MutativeFab
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.contactpicker.contact.ContactItem
import com.lorbefen.android.contactpicker.core.ContactPickerActivity
import com.lorbefen.android.contactpicker.core.DataHolder
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.model.Salon
import com.lorbefen.android.services.ImportCustomerService
import com.lorbefen.android.ui.adapter.CustomerSelectAdapter
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.UploadTask
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.fabiendevos.nanotasks.BackgroundWork
import com.fabiendevos.nanotasks.Completion

import java.io.Serializable
import java.net.URI
import java.util.ArrayList
import java.util.Locale

class ContactSelectConfirmActivity : BaseActivity() {

    /**
     * Set to 880 by onActivityResult when a result arrives for request code 880.
     */
    private var fromMode = 0
    lateinit var mGlideRequestManager: RequestManager
    /**
     * Created inside mapContactsToCustomers' first UI block, so it is null until then; the
     * per-contact callbacks use a safe call and the completion callback uses !!.
     */
    var adapter: CustomerSelectAdapter? = null
    /**
     * Counts the contacts queued for saving. It is reset at the start of each mapping run,
     * incremented on the background thread and shown in the button text once mapping completes.
     */
    private var selectedCount: Int = 0

    /**
     * Time of the back press that showed the cancel-upload toast; onBackPressed compares later
     * presses against it.
     */
    private var lastBackPressTime: Long = 0
    private var backToast: Toast? = null
    /**
     * onBackPressed treats either upload task being non-null and in progress as an upload still
     * running.
     */
    private var mPhotoUploadTask: UploadTask? = null
    private var mPhotoUri_thumb: URI = URI("")
    private var customerPhotoUploadTask: UploadTask? = null

    var mSalon: Salon = Salon()
    var mSalonKey: String? = ""
    /**
     * The picked contacts, read from DataHolder in onCreate; mapping walks them in this order.
     */
    private var mContacts: ArrayList<ContactItem> = ArrayList()
    /**
     * Serves two stages: loadSalonCustomers fills it with the salon's existing customers, then
     * mapContactsToCustomers clears it and refills it with mapped contacts. In the second stage it
     * is also the adapter's backing list.
     */
    private var mCustomers: ArrayList<Customer> = ArrayList()
    /**
     * Key/customer pairs from the Firebase load; onDataChange appends to it without clearing it
     * first.
     */
    private var mRegisteredCustomers: ArrayList<CustomerPair> = ArrayList()
    /**
     * Starts with the phones stored under "CUSTOMER_LIST", then gains the registered customers'
     * E.164 phones, or "" where parsing failed. Contact phones are matched against it by exact
     * string.
     */
    private var mRegisteredCustomersPhones: ArrayList<String> = ArrayList()
    /**
     * Contacts that will be imported, in contact order; each one also sits in mCustomers at the
     * index recorded in mIndexListInTotal.
     */
    private var mCustomersToBeSaved: ArrayList<Customer> = ArrayList()
    /**
     * Parallel to mCustomersToBeSaved: entry k is the position in mCustomers of the k-th customer
     * to save. Example: if contact 0 is new, 1 is a duplicate and 2 is new, this holds [0, 2].
     */
    var mIndexListInTotal: ArrayList<Int> = ArrayList()

    /**
     * Runs only after the registered phones are ready; the returned list is not used here.
     */
    private fun loadContacts() {
        mapContactsToCustomers(mContacts, mRegisteredCustomersPhones)
    }

    /**
     * Works in three stages: a UI block sets up the button, progress bar and adapter; a background
     * task maps each contact and posts it to mCustomers; a completion callback finalises the UI.
     * The method returns mCustomers immediately, before the background task has added anything.
     */
    private fun mapContactsToCustomers(contactItems: ArrayList<ContactItem>, registeredCustomers: ArrayList<String>): ArrayList<Customer> {
        var countryCode = Locale.getDefault().country
        val locale_korean = Locale("ko", "kr")
        // The location-based country code replaces the locale default and becomes the default
        // region for parsing numbers written without a leading +.
        countryCode = ViewUtils.getCurrentLocationCountryCode(this@ContactSelectConfirmActivity)
        // The lists are cleared so that a repeated run does not add to the results of an earlier
        // one.
        mCustomers.clear()
        mCustomersToBeSaved.clear()
        mIndexListInTotal.clear()
        // E.164 phones accepted so far in this run, used to detect the same number appearing on
        // two picked contacts.
        var phoneList = ArrayList<String>()
        selectedCount = 0
        var totalCount: Int = 0

        //  Process Ui
        Thread {
            // Views may only be touched on the UI thread. The button shows 0/total, the progress
            // bar gets total as its maximum, and the adapter is bound to the still-empty
            // mCustomers.
            runOnUiThread {
                totalCount = contactItems.size

                val fab = findViewById<MutativeFab>(R.id.fab_contact_select_confirm)
                fab.setFabText("0/$totalCount")
                fab.setFabIcon(R.drawable.ic_person)
                fab.setFabBackgroundColor(ViewUtils.getColor2(this@ContactSelectConfirmActivity, R.color.colorAccent))
                fab.setFabTextColor(ViewUtils.getColor2(this@ContactSelectConfirmActivity, R.color.backgroundWhite))

                val progressBar = findViewById<ProgressBar>(R.id.progressBarTotal)
                progressBar.isIndeterminate = false
                progressBar.setMax(totalCount)
                progressBar.progress = 0

                val customerListView = findViewById<RecyclerView>(R.id.contact_confirm_list)
                val linearLayoutManager = WrapContentLinearLayoutManager(this@ContactSelectConfirmActivity, RecyclerView.VERTICAL, false)
                customerListView.layoutManager = linearLayoutManager
                // The adapter gets the same mCustomers instance, so items the callbacks add become
                // visible once it is notified.
                adapter = CustomerSelectAdapter(mCustomers, mGlideRequestManager)
                customerListView.adapter = adapter
            }
        }.start()


        // Builds one Customer per contact on a background thread; all writes to mCustomers are
        // posted to the UI thread.
        val mapper_totalContact = object : BackgroundWork<ArrayList<Customer>> {
            override fun doInBackground(): ArrayList<Customer> {
                //  Process DB(get Data)
                contactItems.forEachIndexed { index, contactItem ->
                    val customer = Customer()
                    customer.name = contactItem.displayName

                    //  Image_url 설정
                    val imageUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactItem.id)

                    val photoUri = Uri.withAppendedPath(imageUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO)
                    val photoUri_huge = Uri.withAppendedPath(imageUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)


                    // Each getContactPhotoUri call runs its own contacts query, so this block
                    // makes four queries per contact.
                    val imageUrl = ImageUrl()
                    if (getContactPhotoUri(contactItem.id.toString(), false)?.isNotEmpty() == true) {
                        imageUrl.full = getContactPhotoUri(contactItem.id.toString(), false)
                    }
                    if (getContactPhotoUri(contactItem.id.toString(), true)?.isNotEmpty() == true) {
                        imageUrl.thumb = getContactPhotoUri(contactItem.id.toString(), true)
                    }
                    // image_url is set only when both the full photo and the thumbnail URI are
                    // non-empty; a contact with only one of them gets null.
                    if (imageUrl.full?.isNotEmpty() == true && imageUrl.thumb?.isNotEmpty() == true) {
                        customer.image_url = imageUrl
                    } else {
                        customer.image_url = null
                    }


                    //  email 설정
                    if (contactItem.getEmail(1)?.isNotEmpty() == true) {
                        // Email keys are tried in the order 1, 3, 7; the first non-empty value is
                        // used, and email stays unset if none has one.
                        customer.email = contactItem.getEmail(1)
                    } else
                        if (contactItem.getEmail(3)?.isNotEmpty() == true) {
                            customer.email = contactItem.getEmail(3)
                        } else if (contactItem.getEmail(7)?.isNotEmpty() == true) {
                            customer.email = contactItem.getEmail(7)
                        }

                    //  Phone 설정
                    var phoneSelected: CharSequence? = null
                    // Phone keys are tried in the order 2, 3, 1, 17, 10, 7, 0; the first non-empty
                    // value becomes the raw national_phone.
                    if (contactItem.getPhone(2)?.isNotEmpty() == true) {
                        phoneSelected = contactItem.getPhone(2)
                    } else
                        if (contactItem.getPhone(3)?.isNotEmpty() == true) {
                            phoneSelected = contactItem.getPhone(3)
                        } else if (contactItem.getPhone(1)?.isNotEmpty() == true) {
                            phoneSelected = contactItem.getPhone(1)
                        } else if (contactItem.getPhone(17)?.isNotEmpty() == true) {
                            phoneSelected = contactItem.getPhone(17)
                        } else if (contactItem.getPhone(10)?.isNotEmpty() == true) {
                            phoneSelected = contactItem.getPhone(10)
                        } else if (contactItem.getPhone(7)?.isNotEmpty() == true) {
                            phoneSelected = contactItem.getPhone(7)
                        } else if (contactItem.getPhone(0)?.isNotEmpty() == true) {
                            phoneSelected = contactItem.getPhone(0)
                        }
                    if (phoneSelected != null) {
                        customer.national_phone = phoneSelected.toString()
                    }
                    // Logged before normalisation, so customer.phone has not been set yet at this
                    // point.
                    LogUtils.log("ContactToSalonCustomersMapper : #$index" + " -> " +
                            customer.name + ", " + customer.national_phone + ", " + customer.phone)

                    // With region "US", "(650) 253-0000" yields phone "+16502530000" and
                    // national_phone "(650) 253-0000". A failed parse leaves phone unset, so the
                    // contact takes the no-phone branch below.
                    try {
                        val util = PhoneNumberUtil.getInstance()
                        val numberProto = util.parse(customer.national_phone, countryCode)
                        customer.phone = util.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164)
                        customer.national_phone = util.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                    } catch (e: NumberParseException) {
                        LogUtils.log("Caught: + " + e.message)
                    }

                    // Three outcomes for a parsed phone: it is already registered, it repeats an
                    // earlier contact, or it is new. The registered check comes first, so a number
                    // that is both registered and repeated is labelled "registered".
                    if (customer.phone?.isNotEmpty() == true) {
                        if (registeredCustomers.contains(customer.phone!!)) {
                            customer.is_removed = true
                            customer.key = "registered"
                            LogUtils.log("ContactToSalonCustomersMapper : mCustomersToBeSaved (XXX) REGISTERED = " + customer.name + ", " + customer.national_phone + ", " + customer.phone + ", " + customer.image_url?.thumb)
                        } else {
                            // phoneList holds only accepted numbers, so the first contact with a
                            // number is kept and every later contact with that number is marked
                            // "duplicated".
                            if (phoneList.contains(customer.phone!!)) {
                                customer.is_removed = true
                                customer.key = "duplicated"
                                LogUtils.log("ContactToSalonCustomersMapper : mCustomersToBeSaved (XXX) DUPLICATED = " + customer.name + ", " + customer.national_phone + ", " + customer.phone + ", " + customer.image_url?.thumb)
                            } else {
                                customer.is_removed = false
                                phoneList.add(customer.phone!!)
                                mCustomersToBeSaved.add(customer)
                                selectedCount = selectedCount + 1
                                mIndexListInTotal.add(index)
                                LogUtils.log("ContactToSalonCustomersMapper : mCustomersToBeSaved = " + customer.name + ", " + customer.national_phone + ", " + customer.phone + ", " + customer.image_url?.thumb)
                            }
                        }
                    } else {
                        // Contacts without a usable phone skip both checks and are always queued,
                        // so several of them can be saved together.
                        customer.is_removed = false
                        mCustomersToBeSaved.add(customer)
                        selectedCount = selectedCount + 1
                        mIndexListInTotal.add(index)
                        LogUtils.log("ContactToSalonCustomersMapper : mCustomersToBeSaved = " + customer.name + ", " + customer.national_phone + ", " + customer.phone + ", " + customer.image_url?.thumb)
                    }

                    // index is captured here, so each callback reports its own contact even though
                    // the callbacks run after the loop has moved on.
                    runOnUiThread {
                            val i = index
                            mCustomers.add(customer)
                            //  Process Ui (change progress)
                            if (i % 12 == 0) {
                                findViewById<RecyclerView>(R.id.contact_confirm_list).smoothScrollToPosition(i)
                            }
                            // The position passed is the new item's index; the completion
                            // callback later replaces the data and calls notifyDataSetChanged.
                            adapter?.notifyItemInserted(mCustomers.size - 1)
                            // Progress shows the index, not a count. With 5 contacts, the last
                            // callback sets 4 and the text "4/5"; the completion callback then
                            // replaces the text.
                            findViewById<ProgressBar>(R.id.progressBarTotal).progress = i
                            findViewById<MutativeFab>(R.id.fab_contact_select_confirm).setFabText("$i/$totalCount")

                            LogUtils.log("ContactSelectConfirmActivity : Progress : " + i + " -> " + mCustomers.size + " / " + contactItems.size)
                    }
                }
                // mCustomers is filled on the UI thread by the callbacks above, in contact order,
                // so the list is shared, not copied, with the adapter.
                return mCustomers
            }
        }

        // Runs the mapping work in the background, then calls onSuccess or onError with the
        // activity as context.
        com.fabiendevos.nanotasks.Tasks.executeInBackground(this@ContactSelectConfirmActivity, mapper_totalContact, object : Completion<ArrayList<Customer>> {
            override fun onError(context: Context, e: Exception) {
                LogUtils.log(e.localizedMessage)
            }

            // customers is the same list as mCustomers, so the method reads the field directly.
            override fun onSuccess(context: Context, customers: ArrayList<Customer>) {
                LogUtils.log("ContactSelectConfirmActivity : COMPLETED : mCustomers : " + mCustomers.size)

                Thread {
                    runOnUiThread {
                        // Setting the same list and calling notifyDataSetChanged resynchronises
                        // the view after the stream of single-item inserts.
                        adapter!!.setCustomers(mCustomers)
                        adapter!!.notifyDataSetChanged()

                        val loadLayout = findViewById<ConstraintLayout>(R.id.loaderLayout)
                        // Hides the loader that loadSalonCustomers showed; a successful Firebase
                        // load leaves it visible until this point.
                        ViewUtils.setLayoutNoLimitsVisibility(loadLayout, false, true)

                        //  Process Ui
                        val fab = findViewById<MutativeFab>(R.id.fab_contact_select_confirm)
                        fab.setFabIcon(R.drawable.ic_check)
                        fab.setFabBackgroundColor(ViewUtils.getColor2(this@ContactSelectConfirmActivity, R.color.backgroundWhite))
                        fab.setFabTextColor(ViewUtils.getColor2(this@ContactSelectConfirmActivity, R.color.colorAccent))
                        fab.setFabText(getString(R.string.btn_Import_contacts) + " (" + selectedCount + ")")

                        findViewById<RecyclerView>(R.id.contact_confirm_list).scrollToPosition(0)

                        // The import listener is attached only when at least one contact was
                        // queued; otherwise the button shows a count of 0 and has no import
                        // action.
                        if (selectedCount > 0) {
                            fab.setSafeOnClickListener {
                                if (mCustomersToBeSaved.isNotEmpty() && !mSalonKey.isNullOrEmpty()) {
                                    // The full mCustomers list, including removed entries, is
                                    // passed on; mIndexListInTotal ties each saved customer back
                                    // to its position in it.
                                    startImport(mCustomers, mSalonKey!!)
                                } else {
                                    LogUtils.log("ContactSelectConfirmActivity : mCustomersToBeSaved or mSalonKey is null or empty")
                                }
                            }
                        }
                    }
                }.start()
            }
        })
        return mCustomers
    }

    /**
     * Reports whether the salon customer load succeeded; on failure the list is null.
     */
    interface CustomerLoadCallback {
        fun onCustomersLoaded(isSuccess: Boolean, customers: ArrayList<Customer>?)
    }

    /**
     * Shows the loader and reads the salon's customers once, ordered by name. When
     * getCustomersReference yields null the query is skipped and the callback is never called.
     */
    private fun loadSalonCustomers(customerLoadCallback: CustomerLoadCallback) {
        val loadLayout = findViewById<ConstraintLayout>(R.id.loaderLayout)
        ViewUtils.setLayoutNoLimitsVisibility(loadLayout, true, true)
        val query = DataService().getCustomersReference(mSalonKey)?.orderByChild("name")

        query?.apply {
            // Keeps this query's local copy synced with the database.
            keepSynced(true)

            this.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {
                    // A cancelled read reports failure and hides the loader itself, because the
                    // mapping stage that would hide it will not run.
                    customerLoadCallback.onCustomersLoaded(false, null)
                    ViewUtils.setLayoutNoLimitsVisibility(findViewById<ConstraintLayout>(R.id.loaderLayout), false, true)
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    mCustomers.clear()
                    for (snapshot in dataSnapshot.children) {
                        var customer = Customer()
                        var key: String
                        // A child that cannot be converted becomes a placeholder with key and uid
                        // "error" and the removed-customer title. Every child therefore yields
                        // exactly one entry in both lists.
                        try {
                            customer = FireModelConverter.fromSnapshot(snapshot, Customer::class.java)!!
                            key = snapshot.key!!
                        } catch (e: Exception) {
                            customer = Customer()
                            customer.uid = "error"
                            customer.name = getString(R.string.title_Removed_customer)
                            key = "error"
                        }
                        val customerPair = CustomerPair(key, customer)
                        mCustomers.add(customer)
                        mRegisteredCustomers.add(customerPair)
                    }
                    customerLoadCallback.onCustomersLoaded(true, mCustomers)
                }
            })
        }
    }

    fun showToast(event: String) {
        toast(event)
    }

    /**
     * "Range" is suppressed because getColumnIndex may return -1; both columns it looks up are in
     * the query's projection. The method returns "" when the contact has no row or no URI for the
     * requested size.
     */
    @SuppressLint("Range")
    fun getContactPhotoUri(contactId: String, getThumbPhoto: Boolean): String {
        var photoUri = ""
        var photoThumbUri = ""
        val cr = applicationContext.contentResolver
        val cursor: Cursor? = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf<String>(ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI),
                ContactsContract.Contacts._ID + " = ?",
                arrayOf<String>(contactId),
                null
        )

        if (cursor != null) {
            // Any non-null value overwrites an earlier one, so if several rows matched, the last
            // non-null URI would win.
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)) != null) {
                    photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                }
                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)) != null) {
                    photoThumbUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI))
                }
            }
            cursor.close()
        }
        return if (getThumbPhoto) photoThumbUri else photoUri
    }


    /**
     * Any RESULT_OK result closes this screen with RESULT_OK, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log("CustomerSelectActivity : onActivityResult : $requestCode \t $resultCode\t")

        if (requestCode == 880) {
            fromMode = 880
            LogUtils.log("CustomerSelectActivity : onActivityResult : requestCode : $requestCode")
        }

        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * While an upload runs, the first press shows a toast and a second press within 2000 ms
     * cancels both uploads and finishes. Example: a press at t=10000 shows the toast, and a press
     * at t=11500 cancels; a press at t=12500 would show the toast again.
     */
    override fun onBackPressed() {
        if (mPhotoUploadTask?.isInProgress == true || customerPhotoUploadTask?.isInProgress == true) {
            // a second press within 2 seconds cancels the running uploads
            if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                lastBackPressTime = System.currentTimeMillis()
                //  Toast Message
                backToast = Toast.makeText(this@ContactSelectConfirmActivity, getString(R.string.msg_uploading_customer_background_want_cancel) + " " + getString(R.string.action_back_press_close), Toast.LENGTH_SHORT)
                backToast?.show()
                return
            }
            if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
                mPhotoUploadTask?.cancel()
                customerPhotoUploadTask?.cancel()
                finish()
                backToast?.cancel()
            }
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cp_contact_select_confirm)

        // Glide is bound to the application context rather than to this activity.
        mGlideRequestManager = Glide.with(applicationContext)

        val toolbarView = findViewById<Toolbar>(R.id.toolbar_contact_confirm)
        toolbarView.title = getString(R.string.btn_Add)
        toolbarView.navigationIcon = resources.getDrawable(R.drawable.ic_arrow_back)

        setSupportActionBar(toolbarView)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbarView.setNavigationOnClickListener { onBackPressed() }

        LogUtils.log("CustomerSelectActivity : onCreate : fromMode : " + fromMode)
        // These unchecked casts require DataHolder to hold a list under each key before this
        // activity starts.
        mContacts = DataHolder.getParcelableList(ContactPickerActivity.INTENT_CONTACT_DATA_LIST) as ArrayList<ContactItem>
        val preSelectedList = DataHolder.getParcelableList(ContactPickerActivity.INTENT_PRESELECTED_CONTACTS) as ArrayList<*>
        mRegisteredCustomersPhones = DataHolder.getParcelableList("CUSTOMER_LIST") as ArrayList<String>

        // The salon and its key come from the current salon pair; an empty key later stops the
        // import button from doing anything beyond logging.
        mSalon = App.getCurrentSalonPair().salon

        mSalonKey = App.getCurrentSalonPair().key

        if (mSalonKey.isNullOrEmpty()) {
            LogUtils.log("ContactSelectConfirmActivity : Salon Key is absent")
        } else {
            LogUtils.log("ContactSelectConfirmActivity : Salon Key : " + mSalonKey)
        }

        val fabContactSelectConfirm = findViewById<MutativeFab>(R.id.fab_contact_select_confirm)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The toolbar is selected whenever the list can still scroll up, i.e. it is not at the
            // top. This listener exists only on API 23 and later.
            findViewById<RecyclerView>(R.id.contact_confirm_list).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                val customerListView = findViewById<RecyclerView>(R.id.contact_confirm_list)
                toolbarView.isSelected = customerListView.canScrollVertically(-1)
            }
        }

        // Chains the stages: Firebase load, then background phone normalisation, then contact
        // mapping.
        loadSalonCustomers(object : CustomerLoadCallback {
            override fun onCustomersLoaded(isSuccess: Boolean, customers: ArrayList<Customer>?) {
                if (isSuccess) {
                    val mapper_RegisteredCustomer = object : BackgroundWork<ArrayList<String>> {
                        override fun doInBackground(): ArrayList<String> {
                            //  Process DB(get Data)
                            val countryCode = Locale.getDefault().country
                            // Registered phones are parsed with the salon's country code, while
                            // contact phones use the device location country code.
                            val mSalonCountryCode = mSalon.country_code
                            val phoneList = ArrayList<String>()

                            mRegisteredCustomers.forEach { pair ->
                                val phone = try {
                                    val util = PhoneNumberUtil.getInstance()
                                    val numberProto = util.parse(pair.customer.phone, mSalonCountryCode)
                                    util.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164)
                                } catch (e: Exception) {
                                    LogUtils.log("ContactToSalonCustomersMapper : registeredCustomer : Exception : " + e.localizedMessage)
                                    ""
                                }

                                phoneList.add(phone)
                                // Adds to the list mapContactsToCustomers checks against, after
                                // the phones that came from DataHolder.
                                mRegisteredCustomersPhones.add(phone)
                                LogUtils.log("ContactSelectConfirmActivity : Mapper : " + phoneList.size + " -> " + pair.customer.name + " : " + phone)
                            }
                            return phoneList
                        }
                    }
                    com.fabiendevos.nanotasks.Tasks.executeInBackground(this@ContactSelectConfirmActivity, mapper_RegisteredCustomer, object : Completion<ArrayList<String>> {
                        override fun onError(context: Context, e: Exception) {
                            LogUtils.log(e.localizedMessage)
                        }

                        override fun onSuccess(context: Context, phoneList: ArrayList<String>) {
                            Thread {
                                runOnUiThread {
                                    // loadContacts starts on the UI thread; the heavy mapping it
                                    // triggers runs in its own background task.
                                    loadContacts()
                                }
                            }.start()
                        }
                    })
                } else {
                    LogUtils.log("get Customers Fail")
                }
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Stores the full list, the save list and the index list in DataHolder under fixed keys,
     * starts ImportCustomerService and then finishes with RESULT_OK. The caller's onActivityResult
     * therefore sees success before the background import has finished.
     */
    fun startImport(customers: ArrayList<Customer>, salonKey: String) {
        DataHolder.setParcelableList(customers, "INTENT_IMPORT_CUSTOMER_TOTAL_LIST")
        DataHolder.setParcelableList(mCustomersToBeSaved as Serializable, "INTENT_IMPORT_CUSTOMER_TO_SAVE_LIST")
        DataHolder.setParcelableList(mIndexListInTotal as Serializable, "INTENT_IMPORT_CUSTOMER_INDEX_LIST_IN_TOTAL")

        val intentImport_customer = Intent(this, ImportCustomerService::class.java)
        startService(intentImport_customer)
        val message = getString(R.string.msg_uploading_customer_background)
        showToast(message)
        setResult(RESULT_OK)
        finish()
    }
}
