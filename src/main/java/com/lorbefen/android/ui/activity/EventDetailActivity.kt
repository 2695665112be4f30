/*
 * Shows one salon reservation event with its date, duration, services, customer and change log,
 * and lets the user edit, cancel, mark as no-show, restore or delete it. onCreate fills the screen
 * from the launch arguments. Each onResume calls loadEventDetail, which attaches a live listener
 * to the event node; onPause and onDestroy remove it, so the event is watched only while the
 * activity is in the foreground. Every change to the event goes through
 * FirebaseInterface.saveEvent2 with a ReservationEvent type, and the success callback redraws the
 * status and the edit menu. The log list is filled by one read per log key; reloadEventLogs
 * redraws it once the employee count matches the key count.
 */
package com.lorbefen.android.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.EventPairCallback
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ReservationEvent
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.model.LogPair
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.model.Service
import com.lorbefen.android.picker.DateTimePickerView
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.LogAdapter
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.DateFormatUtils
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.DisplayMode
import com.lorbefen.android.utils.EventDetailArgs
import com.lorbefen.android.utils.EventEditMode
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.SelectEventTimeArgs
import com.lorbefen.android.utils.SelectServiceArgs
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.lorbefen.android.widget.popup.PopupAnimator
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref
import de.hdodenhof.circleimageview.CircleImageView
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import com.github.florent37.kotlin.pleaseanimate.please
import ooo.oxo.library.widget.PullBackLayout
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.min

class EventDetailActivity : BaseActivity(), PullBackLayout.Callback {

    var rootRef: DatabaseReference? = null
    private var employeeRef: Query? = null
    private var employeeListener: ValueEventListener? = null

    /**
     * Live listener on this event's node under the salon's events; set in loadEventDetail and
     * removed by detachListeners.
     */
    private var employeeEventRef: DatabaseReference? = null
    private var employeeEventListener: ValueEventListener? = null

    /**
     * Points at salon_customers/<salonKey>/<customerKey>; each loadCustomer call with a non-empty
     * key reassigns it and reads it once.
     */
    private var customerRef: DatabaseReference? = null
    private var customerListener: ValueEventListener? = null

    /**
     * Bound to R.id.Progress in onCreate and handed to showDeleteEventDialog, which disables it;
     * the edit menu's delete items dereference it with !!.
     */
    var progressView: View? = null
    /**
     * Built in onPullStart and driven by onPull; it stays null until the first pull starts, so
     * onPull changes nothing before that.
     */
    private var pullAnimation: PleaseAnim? = null

    /**
     * Created in onCreate, which runs before onResume, so it exists before the event listener's
     * first callback clears the lists and notifies it.
     */
    lateinit var mAdapter: LogAdapter
    lateinit var mGlideRequestManager: RequestManager

    /**
     * Starts as the launch-argument customer, then loadCustomer replaces it; an empty Customer
     * paired with a cleared customerKey means no customer record was found.
     */
    var customer: Customer? = null

    /**
     * Created once in onCreate and reused by openDateHourPicker, which overwrites only its hour,
     * minute and second fields.
     */
    lateinit var calendar: Calendar


    // Refreshes the log list once an employee has been loaded for every log key
    private fun reloadEventLogs(logKeyList: List<String?>) {
        // Only the sizes are compared, not which keys have arrived, so the refresh runs on the
        // read that brings employees up to the key count.
        if (employees.size == logKeyList.size) {
            // The thread does nothing but post to the UI thread, so the sort and the adapter
            // notify always run on the main thread.
            Thread {
                runOnUiThread {
                    LogUtils.log("getEventLog() : logKeyList : ${logKeyList.size} -> mEmployee : ${employees.size}")

                    // An ascending sort by key followed by reverse puts the largest key first; for
                    // example keys a, c, b end up as c, b, a.
                    logs.sortWith(Comparator { first, second -> compareValues(first.key, second.key) })
                    logs.reverse()
                    mAdapter.notifyDataSetChanged()
                }
            }.start()
        }
    }

    /**
     * Asks for confirmation, then sends the event through saveEvent2 with
     * ReservationEvent.deleted. On success the activity finishes with RESULT_OK and no data
     * intent, which replaces the intent loadEventDetail set; on failure only a toast is shown.
     */
    private fun showDeleteEventDialog(view: View) {

        MaterialDialog(this@EventDetailActivity).show {
            setTheme(R.style.AppTheme_Custom)
            cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
            message(R.string.msg_Delete_event_are_you_sure)
            positiveButton(R.string.btn_Delete) {

                // Disabled before the request is sent; nothing in this method enables it again on
                // either outcome.
                view.isEnabled = false
                val params = mapOf<String, Any?>(
                    "salon_key" to event.salon_key,
                    "author_employee_key" to employeeKey,
                    "event_key" to eventKey
                )

                val eventUpdater = FirebaseInterface(this@EventDetailActivity)
                // This call takes the app-wide salon pair and the active-employee pair, while
                // saveEventChange builds its salon pair from the salon and salonKey fields read in
                // onCreate.
                eventUpdater.saveEvent2(
                    object : EventPairCallback {
                        override fun onResult(success: Boolean, pair: EventPair?) {
                            if (success) {
                                showToast(getString(R.string.btn_Update_succeed))
                                LogUtils.log("deleteEventFunc : Success")
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                LogUtils.log("deleteEventFunc : Failed")
                                showToast(getString(R.string.btn_Update_failed))
                            }
                        }
                    },
                    this@EventDetailActivity,
                    App.getSalonPair(),
                    App.getActiveEmployeePair(),
                    EventPair(eventKey, event),
                    if (customerKey.isNullOrEmpty()) {
                        null
                    } else {
                        // customer!! relies on loadCustomer, which always sets customer in the
                        // same step that makes customerKey non-empty.
                        CustomerPair(customerKey, customer!!)
                    },
                    ReservationEvent.deleted
                )

            }
            negativeButton(R.string.btn_Cancel) {
                it.dismiss()
            }
            lifecycleOwner(this@EventDetailActivity)
        }

    }

    /**
     * Each listener is removed only when both its reference and its listener are set. The
     * references are not cleared afterwards, so later calls from onPause, onDestroy or
     * loadEventDetail try to remove from the same references again.
     */
    private fun detachListeners() {
        logRef?.let { ref ->
            logListener?.let { listener ->
                ref.removeEventListener(listener)
                LogUtils.log("DesignerSelectActivity : detachListeners() logListener Detached")
            }
        }

        employeeRef?.let { ref ->
            employeeListener?.let { listener ->
                ref.removeEventListener(listener)
                LogUtils.log("DesignerSelectActivity : detachListeners() employeeListener Detached")
            }
        }

        employeeEventRef?.let { ref ->
            employeeEventListener?.let { listener ->
                ref.removeEventListener(listener)
                LogUtils.log("DesignerSelectActivity : detachListeners() employeeEventListener Detached")
            }
        }

        customerRef?.let { ref ->
            customerListener?.let { listener ->
                ref.removeEventListener(listener)
                LogUtils.log("DesignerSelectActivity : detachListeners() customerListener Detached")
            }
        }

        LogUtils.log("DesignerSelectActivity : detachListeners() ALL Detached")
    }

    /**
     * Reads the keys of event.logs and starts one single-value read under event_logs for each key.
     * A null logs map shows the noItem view; an empty map starts no reads and shows nothing.
     */
    private fun loadEventLogs(event: Event, eventKey: String) {

        val logKeyList: ArrayList<String> = arrayListOf()
        val logs1: Map<String, Boolean>? = event.logs

        if (logs1 != null) {
            if (logs1.keys.isNotEmpty()) {

                logKeyList.addAll(logs1.keys)
            }
        } else {
            val noItem = findViewById<ConstraintLayout>(R.id.noItem)
            noItem.visibility = View.VISIBLE
        }


        // Both lists are emptied before the reads start because reloadEventLogs compares their
        // sizes with the key count, and entries from an earlier load would throw that count off.
        logs.clear()
        employees.clear()
        LogUtils.log("EventDetailActivity : getEventLogs() : size : ${logKeyList.size}")
        // logRef is reassigned on every pass, so afterwards it holds only the last key's
        // reference. The key list goes into a Ref.ObjectRef together with the index i.
        logKeyList.indices.forEach { i ->
            logRef = databaseRef?.child("event_logs")?.child(logKeyList[i])
            // Each log and its author are added by LogValueListener, which then checks whether the
            // employee count has reached the key count; the last one to match triggers the refresh.
            logRef?.addListenerForSingleValueEvent(LogValueListener(this, Ref.ObjectRef<Any>().apply { element = logKeyList }, i))
        }
    }

    /**
     * Sends the current event with the given log type through saveEvent2. On success it redraws
     * the edit menu and the status text from the returned pair, relying on pair being non-null
     * whenever success is true; on failure nothing changes on screen.
     */
    private fun saveEventChange(logType: ReservationEvent) {

        val eventUpdater = FirebaseInterface(this)
        eventUpdater.saveEvent2(
            object : EventPairCallback {
                override fun onResult(success: Boolean, pair: EventPair?) {

                    if (success) {
                        val eventStatusText = findViewById<TextView>(R.id.event_status)
                        updateSettingButton(pair!!.event)

                        CheckoutHelper().setEventStatus(this@EventDetailActivity, pair.event, eventStatusText, DisplayMode.EVENT_DETAIL)

                    }
                }
            },
            this@EventDetailActivity,
            SalonPair(salonKey, salon),
            App.getEmployeePair(),
            EventPair(eventKey, event),
            if (customerKey.isEmpty()) {
                null
            } else {
                CustomerPair(customerKey, customer!!)
            },
            logType
        )

    }

    /**
     * Sets or clears one flag bit in systemUiVisibility and keeps the other bits. Example: bits
     * 0100 with flag 0001 and light true give 0101; bits 0101 with light false give 0100.
     */
    private fun setSystemUiFlags(light: Boolean, systemUiFlag: Int) {
        window.decorView.systemUiVisibility =
            if (light) window.decorView.systemUiVisibility or systemUiFlag
            else window.decorView.systemUiVisibility and systemUiFlag.inv()
    }

    /**
     * Shown in place of cancel or no-show when the event already carries a checkout key.
     */
    private fun showRemoveCheckoutNotice() {
        MaterialDialog(this@EventDetailActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            setTheme(R.style.AppTheme_Custom)
            cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
            title(R.string.title_Notice)
            message(R.string.msg_Remove_checkout_first_to_remove_event)
            positiveButton(R.string.btn_Close) {
                it.dismiss()
            }
            lifecycleOwner(this@EventDetailActivity)
        }
    }

    private fun showToast(event: String) {
        toast(event)
    }

    /**
     * Shows the customer's name and photo. A null or empty key shows the "enter customer"
     * placeholder and reads nothing from the database. Otherwise one read sets customer and
     * customerKey together. Both the placeholder path and the data callback release the enter
     * transition postponed in onCreate.
     */
    private fun loadCustomer(customerKey: String?) {

        if (customerKey.isNullOrEmpty()) {
            val customerNameText =
                findViewById<TextView>(R.id.customerName)
            customerNameText.text = getString(R.string.btn_Enter_customer)
            val customerProfileImage =
                findViewById<CircleImageView>(R.id.customerProfile)
            customerProfileImage.setImageResource(R.drawable.ic_person_container)
            TextStyler(null, FontWeight.TITLE, customerNameText)
            supportStartPostponedEnterTransition()
            return
        }

        // The !! throws if DataService returns no root reference.
        customerRef =
            DataService().rootRefGetter()!!.child("salon_customers").child(salonKey).child(customerKey)

        customerRef?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {

            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing record and a failed conversion both leave an empty Customer with a
                // cleared key, so later saves send no CustomerPair.
                if (dataSnapshot.exists()) {
                    try {
                        customer = FireModelConverter.convert(
                            dataSnapshot,
                            Customer::class.java
                        )!! as Customer
                        this@EventDetailActivity.customerKey = dataSnapshot.key!!
                    } catch (e: Exception) {
                        customer = Customer()
                        this@EventDetailActivity.customerKey = ""
                    }

                    LogUtils.log("EventDetailActivity : updateCustomer() : ${customer?.name} -> ${this@EventDetailActivity.customerKey}")

                    // The photo is loaded only when image_url and its thumb are both present;
                    // every other case shows the default person drawable.
                    if (customer?.image_url != null) {
                        if (!customer?.image_url!!.thumb.isNullOrEmpty()) {

                            // The placeholder and the error image use the same drawable, so a
                            // failed load looks the same as a customer with no photo.
                            val options =
                                RequestOptions()
                                    .dontAnimate()
                                    .placeholder(R.drawable.ic_person_container)
                                    .error(R.drawable.ic_person_container)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .priority(Priority.HIGH) as RequestOptions

                            mGlideRequestManager
                                .load(customer?.image_url!!.thumb)
                                .apply(options)
                                .into(findViewById<CircleImageView>(R.id.customerProfile))
                        } else {
                            val customerProfileImage = findViewById<CircleImageView>(R.id.customerProfile)
                            customerProfileImage.setImageResource(R.drawable.ic_person_container)
                        }
                    } else {
                        val customerProfileImage =
                            findViewById<CircleImageView>(R.id.customerProfile)
                        customerProfileImage.setImageResource(R.drawable.ic_person_container)
                    }

                    supportStartPostponedEnterTransition()

                    val customerNameText = findViewById<TextView>(R.id.customerName)
                    customerNameText.text = customer?.name
                } else {
                    customer = Customer()
                    this@EventDetailActivity.customerKey = ""
                    val customerNameText =
                        findViewById<TextView>(R.id.customerName)
                    customerNameText.text = getString(R.string.btn_Enter_customer)
                    supportStartPostponedEnterTransition()
                }

                TextStyler(
                    null,
                    FontWeight.BOLD,
                    findViewById<TextView>(R.id.customerName)
                )
            }
        })

    }

    /**
     * Detaches old listeners before attaching a new one, so repeated onResume calls do not stack
     * listeners on the event. Each change clears the lists, converts the snapshot, then redraws
     * the customer, time, menu, row actions and status. It also stores an OK result carrying the
     * event and reloads the logs.
     */
    private fun loadEventDetail(eventKey: String) {
        detachListeners()

        LogUtils.log("EventDetailActivity : updateEventDetail : $eventKey -> mEmployeeKey: $employeeKey}")

        employeeEventRef =
            DataService().getEventsRef(App.getSalonPair().key)?.child(eventKey)

        // Keeps this node synced in Firebase's local cache even while no listener is attached.
        employeeEventRef?.keepSynced(true)

        employeeEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {

            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The lists are cleared and the adapter notified before the snapshot is checked,
                // so a deleted event leaves an empty log list while the other views keep their
                // last values.
                serviceList.clear()
                logs.clear()
                employees.clear()
                mAdapter.notifyDataSetChanged()

                if (dataSnapshot.exists()) {
                    // If conversion throws, the previous event and eventKey are kept, and the
                    // refresh goes on with them.
                    try {
                        event = FireModelConverter.convert(
                            dataSnapshot, Event::class.java
                        )!! as Event
                        this@EventDetailActivity.eventKey = dataSnapshot.key!!
                    } catch (e: Exception) {
                    }

                    // Copies each services map entry into serviceList as a key/service pair.
                    if (event.services.isNullOrEmpty().not()) {
                        event.services?.forEach { entry ->
                            serviceList.add(Pair(entry.key, entry.value))
                        }
                    }

                    LogUtils.log("updateEventDetail : ")
                    loadCustomer(event.customer_key)

                    updateEventTime(event)
                    updateSettingButton(event)
                    bindEventActions(event)

                    val eventStatusText = findViewById<TextView>(R.id.event_status)

                    CheckoutHelper().setEventStatus(this@EventDetailActivity, event, eventStatusText, DisplayMode.EVENT_DETAIL)

                    // The result intent is replaced on every change, so the caller gets the latest
                    // event and key unless a later setResult overrides it, as the delete path
                    // does.
                    val intent = Intent()
                    intent.putExtra("EVENT_MODEL", event)
                    intent.putExtra("EVENT_KEY", this@EventDetailActivity.eventKey)
                    setResult(Activity.RESULT_OK, intent)

                    loadEventLogs(event, this@EventDetailActivity.eventKey)

                }
            }
        }

        employeeEventListener?.let {
            employeeEventRef?.addValueEventListener(it)
        }

    }

    /**
     * When a checkout key exists, the four modify labels are hidden and each editable row gets an
     * empty click handler. Otherwise each row opens its editor.
     */
    private fun bindEventActions(event: Event) {
        if (event.checkout_key.isNullOrEmpty().not()) {
            findViewById<TextView>(R.id.modify_customer).visibility = View.GONE
            findViewById<TextView>(R.id.modify_date).visibility = View.GONE
            findViewById<TextView>(R.id.modify_duration).visibility = View.GONE
            findViewById<TextView>(R.id.modify_service_menu).visibility = View.GONE


            findViewById<LinearLayout>(R.id.customer_layout).setSafeOnClickListener {}
            findViewById<ConstraintLayout>(R.id.date_layout).setSafeOnClickListener {}
            findViewById<ConstraintLayout>(R.id.duration_layout).setSafeOnClickListener {}
            findViewById<ConstraintLayout>(R.id.services_layout).setSafeOnClickListener {}
        } else {
            findViewById<LinearLayout>(R.id.customer_layout).setSafeOnClickListener {
                // Reads the activity's event field at click time, not the event that was passed in
                // when the handler was bound. Any ticket services block the customer change and
                // show a toast instead.
                if (this@EventDetailActivity.event.ticket_service_list.isNullOrEmpty()) {
                    openCustomerSelect()
                } else {
                    showToast(getString(R.string.msg_Check_first_booked_for_delete_ticket))
                }
            }
            findViewById<ConstraintLayout>(R.id.date_layout).setSafeOnClickListener {
                openEventTimeChange()
            }
            findViewById<ConstraintLayout>(R.id.duration_layout).setSafeOnClickListener {

                // pickerType 4 makes the picker's done button call updateEventDuration; any other
                // value would only close the popup.
                openDateHourPicker(findViewById<ConstraintLayout>(R.id.duration_layout), this, this.window, 4)
            }
            findViewById<ConstraintLayout>(R.id.services_layout).setSafeOnClickListener {
                openServiceSelect()
            }
        }
    }

    /**
     * Always shows the Edit button and binds a bottom-sheet menu. With no cancel reason, a future
     * event offers cancel, delete and close, and a started event also offers no-show. With a
     * cancel reason, the menu offers recover, delete and close. Menu choices are matched by their
     * displayed text.
     */
    private fun updateSettingButton(event: Event) {
        val settingTextBtn = findViewById<TextView>(R.id.settingTextBtn)
        settingTextBtn.visibility = View.VISIBLE

        if (event.cancel_reason.isNullOrEmpty()) {

            findViewById<TextView>(R.id.settingTextBtn).text = getString(R.string.btn_Edit)
            findViewById<TextView>(R.id.settingTextBtn).setSafeOnClickListener { it ->
                LogUtils.log("Delete schedule clicked")

                val listItems: List<String>

                // begin_at and the current time are both in seconds; an event starting exactly now
                // fails the > check, so it gets the menu with no-show.
                if (this@EventDetailActivity.event.begin_at > DateFormatter2().nowInSeconds()) {
                    listItems =
                        listOf(
                            getString(R.string.desc_event_status_Canceled),
                            getString(R.string.btn_Delete_record),
                            getString(R.string.btn_Close)
                        )
                    MaterialDialog(this@EventDetailActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                        setTheme(R.style.AppTheme_Custom)
                        cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                        listItems(
                            items = listItems,
                        ) { dialog, index, text ->
                            if (text == getString(R.string.desc_event_status_Canceled)) {
                                // Here event is the parameter of updateSettingButton, so
                                // checkout_key is read as it was at bind time, while the time
                                // check above reads the current field.
                                if (event.checkout_key.isNullOrEmpty().not()) {
                                    showRemoveCheckoutNotice()
                                } else {
                                    saveEventChange(ReservationEvent.canceled)
                                }

                            } else if (text == getString(R.string.btn_Delete_record)) {
                                showDeleteEventDialog(progressView!!)

                            } else if (text == getString(R.string.btn_Close)) {
                                dialog.dismiss()
                            }
                        }
                        lifecycleOwner(this@EventDetailActivity)
                    }
                } else {
                    listItems =
                        listOf(
                            getString(R.string.desc_event_status_Canceled),
                            getString(R.string.btn_Tag_noshow),
                            getString(R.string.btn_Delete_record),
                            getString(R.string.btn_Close)
                        )

                    MaterialDialog(this@EventDetailActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                        setTheme(R.style.AppTheme_Custom)
                        cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                        listItems(
                            items = listItems,
                        ) { dialog, index, text ->

                            if (text == getString(R.string.desc_event_status_Canceled)) {
                                if (event.checkout_key.isNullOrEmpty().not()) {
                                    showRemoveCheckoutNotice()
                                } else {
                                    saveEventChange(ReservationEvent.canceled)
                                }
                            } else if (text == getString(R.string.btn_Tag_noshow)) {

                                if (event.checkout_key.isNullOrEmpty().not()) {
                                    showRemoveCheckoutNotice()
                                } else {
                                    saveEventChange(ReservationEvent.no_show)
                                }
                            } else if (text == getString(R.string.btn_Delete_record)) {
                                showDeleteEventDialog(progressView!!)

                            } else if (text == getString(R.string.btn_Close)) {
                                dialog.dismiss()
                            }
                        }
                        lifecycleOwner(this@EventDetailActivity)
                    }
                }


            }
        } else {
            findViewById<TextView>(R.id.settingTextBtn).text = getString(R.string.btn_Edit)

            // This list is built once when the button is bound; the other branch builds its list
            // on each click.
            val listItems =
                listOf(
                    getString(R.string.btn_Recover_event),
                    getString(R.string.btn_Delete_record),
                    getString(R.string.btn_Close)
                )
            findViewById<TextView>(R.id.settingTextBtn)
                .setSafeOnClickListener { it ->
                    MaterialDialog(this@EventDetailActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                        setTheme(R.style.AppTheme_Custom)
                        cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                        listItems(
                            items = listItems,
                        ) { dialog, index, text ->
                            if (text == getString(R.string.btn_Recover_event)) {
                                // Restore is sent with no checkout check, unlike cancel and
                                // no-show.
                                saveEventChange(ReservationEvent.restore)
                            } else if (text == getString(R.string.btn_Delete_record)) {
                                showDeleteEventDialog(progressView!!)
                            } else if (text == getString(R.string.btn_Close)) {
                                dialog.dismiss()
                            }
                        }
                        lifecycleOwner(this@EventDetailActivity)
                    }

                }
        }
    }

    /**
     * Rebuilds start and end Calendars field by field by formatting the second timestamps and
     * parsing each part back. The month is lowered by one because Calendar months start at 0; for
     * example a formatted month of 3 sets MONTH to 2. Seconds and milliseconds keep the current
     * clock's values.
     */
    private fun updateEventTime(event: Event) {
        val startTime = Calendar.getInstance()

        startTime[Calendar.HOUR_OF_DAY] = DateFormatUtils.formatTimestamp(event.begin_at.toLong(), "H").toInt()
        startTime[Calendar.MINUTE] = DateFormatUtils.formatTimestamp(event.begin_at.toLong(), "m").toInt()
        startTime[Calendar.MONTH] = DateFormatUtils.formatTimestamp(event.begin_at.toLong(), "M").toInt() - 1
        startTime[Calendar.YEAR] = DateFormatUtils.formatTimestamp(event.begin_at.toLong(), "y").toInt()
        startTime[Calendar.DAY_OF_MONTH] = DateFormatUtils.formatTimestamp(event.begin_at.toLong(), "d").toInt()

        val endTime = Calendar.getInstance()
        endTime[Calendar.HOUR_OF_DAY] = DateFormatUtils.formatTimestamp(event.end_at.toLong(), "H").toInt()
        endTime[Calendar.MINUTE] = DateFormatUtils.formatTimestamp(event.end_at.toLong(), "m").toInt()
        endTime[Calendar.MONTH] = DateFormatUtils.formatTimestamp(event.end_at.toLong(), "M").toInt() - 1
        endTime[Calendar.YEAR] = DateFormatUtils.formatTimestamp(event.end_at.toLong(), "y").toInt()
        endTime[Calendar.DAY_OF_MONTH] = DateFormatUtils.formatTimestamp(event.end_at.toLong(), "d").toInt()

        val eventDateText = findViewById<TextView>(R.id.event_date)
        eventDateText.text = DateFormatter2().dateText(startTime, true)

        val eventDurationText = findViewById<TextView>(R.id.event_duration)

        // The duration text is computed straight from the two second timestamps, not from the
        // Calendars built above.
        eventDurationText.text = DateFormatter2().durationText(
            DateFormatter2().fromSeconds(event.begin_at),
            DateFormatter2().fromSeconds(event.end_at),
            this
        )
        // Reads the activity's event field rather than the parameter; every caller here passes
        // that same field.
        servicesText = CheckoutHelper().getServicesText(this, this.event)

        val eventServicesText = findViewById<TextView>(R.id.event_services)
        eventServicesText.text = servicesText

        val eventWeekdayText = findViewById<TextView>(R.id.event_date)
        TextStyler(null, null, eventWeekdayText)
        val eventTimeText = findViewById<TextView>(R.id.event_duration)
        TextStyler(null, null, eventTimeText)
        TextStyler(
            null, null,
            findViewById<TextView>(R.id.event_services)
        )

        TextStyler(
            null,
            null,
            findViewById<TextView>(R.id.service_menu_title)
        )
        TextStyler(
            null,
            null,
            findViewById<TextView>(R.id.duration_title)
        )
        TextStyler(
            null,
            null,
            findViewById<TextView>(R.id.service_menu_title22)
        )
        TextStyler(
            null,
            null,
            findViewById<TextView>(R.id.service_log_title)
        )

    }

    /**
     * Builds a wheel popup seeded with the event's current length, places it near sourceView and
     * animates it in. The done button turns the chosen hour and minute into a new duration. The
     * window argument is replaced by the source view's Activity window when its context is an
     * Activity.
     */
    fun openDateHourPicker(
        sourceView: View,
        context: Context,
        window: Window, pickerType: Int
    ) {
        var mWindow: Window = window
        var valueCalendar = Calendar.getInstance()
        context.apply {
            when (sourceView.context) {
                is Activity -> {
                    mWindow = (sourceView.context as Activity).window
                }
                is Fragment -> {
                    mWindow = (sourceView.context as Fragment).activity.window
                }
            }

            // Calculate popup window dimensions and position
            val metrics = DisplayMetrics()
            mWindow.windowManager.defaultDisplay.getMetrics(metrics)
            // This sets the background of the whole window, not only the popup's.
            mWindow.setBackgroundDrawableResource(R.drawable.color_gradient)
            val dialogHolder =
                LayoutInflater.from(context).inflate(R.layout.popup_date_hour_picker, null)
            val datePicker =
                dialogHolder
                    .findViewById<DateTimePickerView>(R.id.date_time_picker)

            val MINUTES_INTERVAL = 5

            // The wheel offers minutes in steps of 5, so a duration with other minutes cannot be
            // picked exactly.
            datePicker.setMinutesInterval(MINUTES_INTERVAL)
            datePicker.isCurved = true
            datePicker.type = pickerType

            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0

            // duration is end_at minus begin_at in seconds, split into hours, minutes and seconds.
            // Example: 5400 gives 1, 30, 0; 3725 gives 1, 2, 5.
            val duration = event.end_at - event.begin_at
            val hours = (duration / 3600.0).toInt()
            val minutes = ((duration % 3600.0) / 60.0).toInt()
            val seconds = ((duration % 3600.0) % 60.0).toInt()

            LogUtils.log("EventDetailActivity : Duration : $hours : $minutes : $seconds")

            calendar[Calendar.HOUR_OF_DAY] = hours
            calendar[Calendar.MINUTE] = minutes
            calendar[Calendar.SECOND] = seconds

            // valueCalendar starts at the picker's initial value and follows each wheel change
            // through the listener, so the done button uses the last selection.
            datePicker.selectedDate = calendar
            valueCalendar = datePicker.selectedDate
            datePicker.setOnSelectedDateChangedListener { valueCalendar = it }

            // Button pressed
            val doneButtonLayout =
                dialogHolder.findViewById<RelativeLayout>(R.id.poptip_button_container)
            doneButtonLayout.setSafeOnClickListener {
                it.performHapticFeedback(1)

                // Only the H and mm parts of beginAt are used; if they read 1 and 30,
                // updateEventDuration sets end_at to begin_at plus 5400.
                val beginAt = DateFormatter2().toSeconds(valueCalendar)
                val endAt = DateFormatter2().toEndSeconds(valueCalendar)

                LogUtils.log(
                    "CustomerCreateActivity: doneButtonLayout() : ${
                        DateFormatter2().format(
                            beginAt,
                            "H : mm"
                        )
                    }"
                )

                DateFormatter2().fromSeconds(beginAt)
                DateFormatter2().fromSeconds(endAt)

                if (pickerType == 4) {

                    val hour = DateFormatter2().format(beginAt, "H").toInt()
                    val minute = DateFormatter2().format(beginAt, "mm").toInt()

                    updateEventDuration(hour, minute, 0)
                }

                // Remove popup window
                try {
                    // Removal is tried on the root view through the given context's window manager
                    // and then on the holder through its own context. Any exception, such as
                    // removing a view that is not attached, is only logged.
                    LogUtils.log("onEventClick() : windowManager.remove")
                    dialogHolder.setOnTouchListener(null)
                    (context.getSystemService("window") as WindowManager).removeViewImmediate(dialogHolder.rootView)
                    LogUtils.log("onEventClick() : windowManager.remove")
                    (dialogHolder.context.getSystemService("window") as WindowManager).removeViewImmediate(
                        dialogHolder
                    )
                } catch (e: Exception) {
                    LogUtils.log("$e")
                }

            }

            // Get the location of the widget to show popup window
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            val location = IntArray(2)
            // The source view's screen position is the anchor for the popup's start point and its
            // final Y.
            sourceView.getLocationOnScreen(location)
            val x1 = location[0]
            val y1 = location[1]
            val w1 = sourceView.width
            val h1 = sourceView.height
            try {
                dialogHolder.measure(0, 0)
                val dialogWidth = dialogHolder.measuredWidth
                val dialogHeight = dialogHolder.measuredHeight

            } catch (e: Exception) {
                LogUtils.log("openDateHourPicker() : dialog.measure : Failed:")
            }


            val r = resources
            val config = r.configuration

            // All position math below assumes a popup of 400 by 400 pixels, whatever size measure
            // returned.
            val w2 = 400
            val h2 = 400

            // RTL layouts center the popup horizontally; LTR starts it a third of the way into the
            // source view. Example: x1 200 and w1 600 give newX 400.
            val newX = if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                (width - w2) / 2
            } else {
                x1 + w1 / 3
            }

            // Zoom metrics
            val scaleX: Float = (w1 / w2).toFloat()
            val scaleY: Float = (h1 / h2).toFloat()
            val scale = min(scaleX, scaleY)

            val margin = 30
            // fallbackX puts the popup's right edge at newX, then margin checks adjust it.
            // Example: width 1080 and newX 400 give fallbackX 0, below 30, so x2 is 430. newX 1000
            // gives 600, and 600 + 400 + 30 = 1030 fits, so x2 stays 600.
            val fallbackX = newX - w2

            val x2 = if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                (width - w2) / 2
            } else if (fallbackX < margin) {
                newX + margin
            } else if (fallbackX + w2 + margin > width) {
                width - w2 - margin
            } else {
                fallbackX
            }
            // y2 puts the popup's top 400 px above the source view's top; the Y animation slides
            // it up 100 px into that spot.
            val y2 = y1 - h2

            LogUtils.log("onEventClick: width: $width, height : $height \t w1: $w1, h1 : $h1")
            LogUtils.log("onEventClick: x1: $newX, y1 : $y1 \t w1: $w1, h1 : $h1")
            LogUtils.log("onEventClick: x2: $x2, y2 : $y2 \t w2: $w2, h2 : $h2")

            val scaleXAnim = ValueAnimator.ofFloat(scale, 1f)
            val scaleYAnim = ValueAnimator.ofFloat(scale, 1f)
            scaleXAnim.addUpdateListener {
                dialogHolder.scaleX = it.animatedValue as Float
            }
            scaleYAnim.addUpdateListener {
                dialogHolder.scaleY = it.animatedValue as Float
            }

            val translationXAnim = ValueAnimator.ofFloat(newX.toFloat(), x2.toFloat())
            val translationYAnim0 = ValueAnimator.ofFloat((y2 + 100).toFloat(), (y2).toFloat())
            translationXAnim.addUpdateListener {
                dialogHolder.translationX = it.animatedValue as Float
            }
            translationYAnim0.addUpdateListener {
                dialogHolder.translationY = it.animatedValue as Float
            }

            val alphaAnim = ObjectAnimator.ofFloat(dialogHolder, "alpha", 0f, 1f)

            // The X slide, the Y slide and the fade run together for 300 ms with ease-in-out
            // timing.
            val animSet = AnimatorSet()
            animSet.playTogether(
                translationXAnim,
                translationYAnim0,
                alphaAnim
            )
            animSet.interpolator = AccelerateDecelerateInterpolator()

            animSet.duration = 300
            animSet.start()

            // The same holder is then shown through PopupAnimator, starting from newX and y1 with
            // the computed scales, marked not cancelable and with empty cancel and swipe-dismiss
            // listeners.
            PopupAnimator(context).apply {
                setView(dialogHolder)
                setStartPosition(newX.toFloat(), y1.toFloat(), scaleX, scaleY)
                setFlingVelocity(0.02f)
                setOnCancelListener { }
                setOnSwipeDismissListener { _, _ -> }
            }.setCancelable(false).show(context)

        }
    }

    /**
     * true adds the light-navigation-bar flag and false removes it; other system UI flags are
     * kept.
     */
    fun setLightNavigationBar(lightNavigationBar: Boolean) {
        setSystemUiFlags(lightNavigationBar, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
    }

    /**
     * p0 is divided by the customer row's height and multiplied by 10000 before it reaches the
     * animation. Example: 30 over a 300 px row gives 1000, while the log prints the same ratio
     * times 100, which is 10.
     */
    override fun onPull(p0: Float) {
        val customerLayout = findViewById<LinearLayout>(R.id.customer_layout)
        @Suppress("MagicNumber")
        LogUtils.log("CustomerEventsActivity : onPull $p0 / ${customerLayout.height} = ${p0 / customerLayout.height * 100}%")
        pullAnimation?.setPercent(p0 / customerLayout.height * 10000)
    }

    /**
     * Sets end_at to begin_at plus the given time, redraws the time views and saves with
     * duration_changed. Example: 1 h 30 min from begin_at 1000 gives end_at 6400.
     */
    fun updateEventDuration(hours: Int, minutes: Int, seconds: Int) {
        LogUtils.log("updateEventDuration : hours: $hours, minutes: $minutes, seconds: $seconds")
        event.end_at = ((hours * 60 * 60) + (minutes * 60) + seconds + event.begin_at)
        LogUtils.log("onHmsPick : ${event.begin_at} - ${event.end_at}")
        updateEventTime(event)
        saveEventChange(ReservationEvent.duration_changed)
    }

    /**
     * Animates the corners back from 48 to 0, undoing onPullStart's rounding.
     */
    override fun onPullCancel() {
        ViewUtils.animateCornerRadius(
            findViewById<ConstraintLayout>(R.id.event_detail_container),
            48f,
            0f
        )
    }

    /**
     * The result comes back to onActivityResult under REQUEST_CUSTOMER_SELECT.
     */
    fun openCustomerSelect() {
        CustomerSelectActivityArgs(880,
            employee,
            null,
            event,
            null,
            null).startForResult(this,
            REQUEST_CUSTOMER_SELECT)
    }

    /**
     * An OK result for any listed code, 883 included, only refreshes the result intent from the
     * current fields; the event itself reloads when onResume reattaches the listener. An OK result
     * with any other code finishes the activity, and non-OK results do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 883 ||
                requestCode == REQUEST_SERVICE_SELECT ||
                requestCode == REQUEST_CUSTOMER_SELECT ||
                requestCode == REQUEST_EVENT_CHANGE
            ) {
                LogUtils.log("EventDetailActivity : onActivityResult : requestCode : $requestCode : SELECT CUSTOMER?")
                val intent = Intent()
                intent.putExtra("EVENT_MODEL", event)
                intent.putExtra("EVENT_KEY", eventKey)
                setResult(Activity.RESULT_OK, intent)
            } else {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        val customerProfile = findViewById<CircleImageView>(R.id.customerProfile)
        // Clearing the transition name before going back takes the profile image out of the
        // shared-element return.
        customerProfile.transitionName = ""

        super.onBackPressed()
    }

    /**
     * Fills the screen from the launch arguments before any database read. It postpones the enter
     * transition, which loadCustomer releases. customerKey is still empty when loadCustomer is
     * called here, so the first pass always shows the placeholder; the real customer arrives once
     * onResume runs loadEventDetail.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_detail)

        supportPostponeEnterTransition()

        mGlideRequestManager = Glide.with(applicationContext)
        // loadEventLogs builds its event_logs paths from this root; the !! throws when no root is
        // available.
        databaseRef = DataService().rootRefGetter()!!

        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)

        ViewUtils.applyTitleStyle(toolbarTitle)

        ViewUtils.setStatusBarColor(this, R.color.backgroundWhite)

        setLightNavigationBar(true)

        progressView =
            findViewById<View>(
                R.id.Progress
            )

        calendar = Calendar.getInstance()

        findViewById<RecyclerView>(
            R.id.logs_recycler
        ).setItemViewCacheSize(20)

        findViewById<RecyclerView>(
            R.id.logs_recycler
        ).isDrawingCacheEnabled = true

        findViewById<ImageView>(R.id.backBtn)
            .setSafeOnClickListener {
                finish()
            }

        val settingBtn = findViewById<ImageView>(R.id.settingBtn)
        settingBtn.visibility = View.GONE

        salon = App.getSalonPair().salon
        salonKey = App.getSalonPair().key

        // The first use of args here parses the launching intent.
        employee = args.employee

        // A missing employee or event key becomes an empty string.
        employeeKey = employee.key ?: ""

        LogUtils.log("EventDetailActivity : mEmployee : ${employee.name} -> ${employee.key} -> mEmpoyeeKey : $employeeKey")

        event = args.event

        eventKey = event.key ?: ""

        customer = args.customer

        LogUtils.log("EventDetailActivity() : mCustomer:${customer?.name} -> ${customer?.key} -> image:$customerImageUrl")
        findViewById<TextView>(R.id.toolbarTitle).text = employee.name
        TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.toolbarTitle1st))
        TextStyler(null, null, findViewById<TextView>(R.id.toolbarTitle))
        TextStyler(null, null, findViewById<TextView>(R.id.event_status))
        TextStyler(null, null, findViewById<TextView>(R.id.service_menu_title))
        TextStyler(null, null, findViewById<TextView>(R.id.duration_title))
        TextStyler(null, null, findViewById<TextView>(R.id.service_menu_title22))
        TextStyler(null, null, findViewById<TextView>(R.id.service_log_title))

        servicesText = CheckoutHelper().getServicesText(this, event)
        findViewById<TextView>(R.id.event_services).text = servicesText

        // The adapter receives customer as it is now, the launch-argument value; reassigning the
        // field in loadCustomer later does not change this reference.
        mAdapter = LogAdapter(logs,
            employees,
            customer,
            mGlideRequestManager,
            this)

        // With stable ids on, RecyclerView relies on the adapter's getItemId returning one fixed
        // id per item.
        mAdapter.setHasStableIds(true)
        findViewById<RecyclerView>(R.id.logs_recycler).adapter = mAdapter

        loadCustomer(customerKey)
        updateEventTime(event)

        updateSettingButton(event)

        val eventStatusText = findViewById<TextView>(R.id.event_status)
        CheckoutHelper().setEventStatus(this, event, eventStatusText, DisplayMode.EVENT_DETAIL)
        bindEventActions(event)

        // Routes onPullStart, onPull, onPullCancel and onPullComplete to this activity.
        findViewById<PullBackLayout>(R.id.pullBackLayout)
            .setCallback(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        detachListeners()
    }

    override fun onPause() {
        super.onPause()
        // Detaching on every pause pairs with onResume, which attaches a fresh event listener
        // through loadEventDetail.
        detachListeners()
    }

    override fun onResume() {
        super.onResume()

        App.trackScreen(ScreenName.event_detail, this, salonKey)
        // Re-reads the event on each resume, which also refreshes it after returning from an
        // editor.
        loadEventDetail(eventKey)
    }

    fun openEventTimeChange() {
        // The result comes back to onActivityResult under REQUEST_EVENT_CHANGE.
        SelectEventTimeArgs(
            EventEditMode.CHANGE_EVENT,
            event,
            employee,
            customer,
            null
        ).startForResult(this, REQUEST_EVENT_CHANGE)
    }

    fun openServiceSelect() {
        // The result comes back to onActivityResult under REQUEST_SERVICE_SELECT.
        SelectServiceArgs(
            ServiceSelectMode.SELECT_SERVICE_DONE,
            event,
            employee,
            customer,
            null,
            null,
            null
        ).startForResult(this, REQUEST_SERVICE_SELECT)
    }

    override fun onPullComplete() {
        // A finished pull closes the activity with the reverse shared-element transition.
        supportFinishAfterTransition()
    }

    override fun onPullStart() {
        // Outline clipping lets the animated corner radius show as rounded edges. Tablets animate
        // the whole container, and phones animate only the back button.
        findViewById<ConstraintLayout>(R.id.event_detail_container).clipToOutline = true
        ViewUtils.animateCornerRadius(
            findViewById<ConstraintLayout>(R.id.event_detail_container),
            0f,
            48f
        )
        pullAnimation = if (SalonMainActivity.isTablet(this)) {
            please {
                animate(findViewById<ConstraintLayout>(R.id.event_detail_container)).toBe{ }
            }
        } else {
            please {
                animate(findViewById<ImageView>(R.id.backBtn)).toBe{ }
            }
        }
    }

    companion object {
        /**
         * Static entry point that lets code outside this class run the private reloadEventLogs for
         * a given activity.
         */
        @JvmStatic
        fun reloadEventLogsFor(activity: EventDetailActivity, logKeyList: List<String?>) = activity.reloadEventLogs(logKeyList)

        /**
         * Request codes for the three editors; onActivityResult also accepts 883 alongside them.
         */
        private const val REQUEST_EVENT_CHANGE = 701
        private const val REQUEST_CUSTOMER_SELECT = 702
        private const val REQUEST_SERVICE_SELECT = 703
    }

    private var servicesText: String = ""

    /**
     * After loadEventLogs, logRef holds the last log key's reference; detachListeners removes from
     * it only if logListener is set.
     */
    private var logRef: Query? = null
    private var logListener: ValueEventListener? = null
    /**
     * The setter is private, but the list object is mutable, so other classes can still add
     * entries through the getter.
     */
    var logs: ArrayList<LogPair> = arrayListOf()
        private set

    var serviceList: ArrayList<Pair<String, Service>> = arrayListOf()
        private set


    /* Salon properties */
    private var salon: Salon = Salon()
    private var salonKey: String = ""

    /* Employee properties */
    private var employee: Employee = Employee()
    var employeeKey: String = ""
        private set
    var employees: ArrayList<Employee> = arrayListOf()
        private set

    /* Event properties */
    var event: Event = Event()
    var databaseRef: DatabaseReference? = null
        private set

    /**
     * Set from the launch arguments, then overwritten by each snapshot's key; loadEventDetail uses
     * it on every resume.
     */
    var eventKey: String = ""

    /* Customer properties */
    var customerKey: String = ""
    private var customerImageUrl: String = ""

    /**
     * EventDetailArgs.READER parses the launching intent the first time onCreate reads args.
     */
    private val args by lazy {
        intent.let { intent: Intent -> intent }
            .let { EventDetailArgs.READER.fromIntent(it) }
    }

}
