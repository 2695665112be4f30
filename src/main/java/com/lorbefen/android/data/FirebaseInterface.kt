/*
 * Reads and writes salon data in the Firebase Realtime Database and reports each outcome through a
 * callback. Each get method can animate a progress view in, build a reference or key query, and
 * attach a one-shot ValueEventListener from the matching nested class. That listener animates the
 * view out, converts the snapshot with FireModelConverter or getValue, and calls back with true
 * and the model, or with false and either null or the requested key. The save methods merge a
 * model map with updateChildren and report the task outcome, while saveEvent2 builds a
 * callWriteEventReq and passes it to CloudFunctionCaller rather than writing to the database
 * itself. Several paths read App.loggedEmployee and App.currentSalonPair, which must be set before
 * those calls.
 */
package com.lorbefen.android.data

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeeExternalAlarmSetting
import com.lorbefen.android.model.EmployeeHomeDomain
import com.lorbefen.android.model.EmployeeMenuBoard
import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.model.EmployeeSetting
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.model.Log
import com.lorbefen.android.model.PaymentType
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.Receipt
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.model.SalonSetting
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.model.callWriteEventReq
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.utils.ChannelType
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WriteAction
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Instances keep no per-request state apart from salonRef; each call creates its own listener
 * object, so overlapping requests on one instance do not share callbacks or views.
 */
class FirebaseInterface(context: Context) {
/**
 * Set only by observeSalon, which overwrites it on every call, so it holds the reference for the
 * salon requested most recently.
 */
private var salonRef: DatabaseReference? = null

    init {
        DataService()
    }


    /**
     * Looks up one customer in the salon's customer list and delivers a CustomerPair. If any
     * reference in the chain is null, no listener is attached, so the progress view stays visible
     * and fbCallback is never called.
     */
    fun getCustomer(
            fbCallback: CustomerPairCallback,
            activity: AppCompatActivity,
            progressView: View?,
            salonKey: String,
            customerKey: String) {

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }

        val customersDBRef = DataService().getSalonCustomersRef()?.child(salonKey)
        // This is a key query rather than a direct child path, so the snapshot delivered is the
        // parent holding at most one matching child, which is why the listener reads
        // children.first().
        val customerDBRef = customersDBRef?.orderByKey()?.equalTo(customerKey)
        customerDBRef?.keepSynced(true)

        customerDBRef?.addListenerForSingleValueEvent(
            CustomerListener(
                progressView,
                fbCallback
            )
        )
    }

    /**
     * Every path animates the view out before calling back once; cancellation, an empty result and
     * a failed conversion all report false with null.
     */
    class CustomerListener(
        private val view: View?,
        private val callback: CustomerPairCallback
    ) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            callback.onResult(false, null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            if(dataSnapshot.exists()) {
                val customer = FireModelConverter.fromSnapshot(dataSnapshot.children.first(), Customer::class.java)
                // The pair key comes from the converted Customer's own key field rather than the
                // snapshot key; if that field is null, the !! throws inside the listener.
                customer?.let { callback.onResult(true, CustomerPair(it.key!!, it) ) }
                        ?: callback.onResult(false, null)
            }
            else
                callback.onResult(false, null)
        }
    }

    /**
     * Reads a single prepaid of the customer with the same orderByKey/equalTo pattern as
     * getCustomer, and hands the Prepaid itself, not a pair, to fbCallback.
     */
    fun getPrepaid(
        activity: AppCompatActivity,
        progressView: View?,
        customerKey: String,
        prepaidKey: String,
        fbCallback : ResultCallback
    ) {

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }
        DataService().getCustomerPrepaidsRef(customerKey)?.orderByKey()?.equalTo(prepaidKey)?.run {
            keepSynced(true)
            addListenerForSingleValueEvent(PrepaidListener(progressView, fbCallback))
        }
    }

    class PrepaidListener(
        private val view: View?,
        private val callback: ResultCallback) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            callback.onResult(false, null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            if (dataSnapshot.exists())
                // A true exists() means the query matched, so there is at least one child and
                // first() does not throw; a null conversion still reports false.
                FireModelConverter.fromSnapshot(dataSnapshot.children.first(), Prepaid::class.java)?.let { callback.onResult(true, it ) } ?:
                    callback.onResult(false, null)
            else
                callback.onResult(false, null)
        }
    }

    /**
     * Collects the customer's prepaids that have no removed_reason. The list is created for each
     * call and handed to the listener, which fills it and passes that same instance to fbCallback.
     */
    fun getPrepaids(
        progressView: View?,
        customerKey: String,
        fbCallback : ResultCallback
    ) {
        val prepaidList = ArrayList<Prepaid>()

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }
        DataService().getCustomerPrepaidsRef(customerKey)?.run {
            keepSynced(true)
            addListenerForSingleValueEvent(PrepaidsListener(progressView, fbCallback, prepaidList))
        }
    }

    /**
     * Fills the list it was given instead of creating one, so the list passed to the callback is
     * the one built in getPrepaids.
     */
    class PrepaidsListener(
        private val view: View?,
        private val callback: ResultCallback,
        private val prepaids: ArrayList<Prepaid>) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            callback.onResult(false, null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            if (dataSnapshot.exists()) {
                for (child in dataSnapshot.children) {
                    var tmpPrepaid = Prepaid()

                    try {
                        tmpPrepaid = FireModelConverter.fromSnapshot(child, Prepaid::class.java)!!
                    }
                    catch (e: Exception) {
                        LogUtils.log("getPrepaids : exception : ${e.localizedMessage}")
                    }

                    // Entries with any removed_reason are dropped. For example, three children of
                    // which one has a removed_reason give a list of two, and a node whose children
                    // are all removed still reports true with an empty list.
                    if(tmpPrepaid.removed_reason == null)
                        prepaids.add(tmpPrepaid)
                }
                callback.onResult(true, prepaids)
            } else {
                // A customer with no prepaids node at all reports false, not an empty list, so
                // false covers both a missing node and a cancelled read.
                callback.onResult(false, null )
            }
        }
    }

    /**
     * Reads one ticket of the customer with the key-query pattern and passes the Ticket model
     * itself to fbCallback.
     */
    fun getTicket(
        activity: AppCompatActivity,
        progressView: View?,
        customerKey: String,
        ticketKey: String,
        fbCallback : ResultCallback
    ) {

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }
        DataService().getCustomerTicketsRef(customerKey)?.orderByKey()?.equalTo(ticketKey)?.run {
            keepSynced(true)
            addListenerForSingleValueEvent(TicketListener(progressView, fbCallback))
        }
    }

    /**
     * Same shape as PrepaidListener: cancellation, a missing node or a null conversion all report
     * false with null.
     */
    class TicketListener(
        private val view: View?,
        private val callback: ResultCallback) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            callback.onResult(false, null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            if (dataSnapshot.exists())
                FireModelConverter.fromSnapshot(dataSnapshot.children.first(), Ticket::class.java)?.let { callback.onResult(true, it ) } ?:
                    callback.onResult(false, null)
            else
                callback.onResult(false, null )
        }
    }

    /**
     * Unlike getCustomer, this reaches the employee node by a direct child path, so the snapshot
     * is the employee itself. A null reference anywhere in the chain makes the !! below throw in
     * the caller instead of reaching a callback.
     */
    fun getEmployee(
            fbCallback: EmployeePairCallback,
            activity: AppCompatActivity,
            progressView: View?,
            salonKey: String,
            employeeKey: String) {

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, false) }

        LogUtils.log("getEmployeeData : salonKey:"+salonKey+" -> employeeKey:"+employeeKey)
        val mEmployeeDBRef = DataService().getSalonEmployeesRef()?.child(salonKey)?.child(employeeKey)
        LogUtils.log("getEmployeeData : mEmployeeDBRef : ${mEmployeeDBRef.toString()}")
        mEmployeeDBRef!!.addListenerForSingleValueEvent(
            EmployeeListener(
                progressView,
                fbCallback
            )
        )
    }

    /**
     * Converts the snapshot itself instead of a first child, because the path points directly at
     * the employee node.
     */
    class EmployeeListener(
        private val view: View?,
        private val callback: EmployeePairCallback) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            LogUtils.log("getEmployeeData : onCancelled")
            callback.onResult(false, null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }

            if (dataSnapshot.exists()) {
                // Nothing here catches exceptions, so a null conversion makes the !! throw out of
                // onDataChange and no callback is made.
                val employee: Employee = FireModelConverter.fromSnapshot(dataSnapshot, Employee::class.java)!!
                // The pair key is the node's database key, which equals the employeeKey that was
                // requested.
                val key = dataSnapshot.key!!
                LogUtils.log("getEmployeeData : employee : "+employee.name+" -> " + key)
                callback.onResult(true, EmployeePair(key, employee) )
            } else {
                LogUtils.log("getEmployeeData : employee : dataSnapshot doesn't exist")
                callback.onResult(false, null )
            }
        }
    }

    /**
     * Reads the external alarm setting stored for one employee and channel type, and hands the
     * EmployeeExternalAlarmSetting to fbCallback, or false with null when the setting is missing
     * or cannot be converted.
     */
    fun getEmployeeExternalAlarm(
        activity: AppCompatActivity,
        progressView: View?,
        employeeKey: String,
        type: ChannelType,
        fbCallback : ResultCallback
    ) {

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }
        DataService().getEmployeeExternalAlarmRef(employeeKey, type)?.run {
            keepSynced(true)
            addListenerForSingleValueEvent(EmployeeExternalAlarmListener(progressView, fbCallback))
        }
    }

    class EmployeeExternalAlarmListener(
        private val view: View?,
        private val callback: ResultCallback) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            LogUtils.log("getEmployeeExternalAlarm : onCancelled")
            callback.onResult(false, null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            if (dataSnapshot.exists()) {
                val employeeExternalAlarmSetting: EmployeeExternalAlarmSetting? = FireModelConverter.fromSnapshot(dataSnapshot, EmployeeExternalAlarmSetting::class.java)
                employeeExternalAlarmSetting?.let {
                    LogUtils.log("getEmployeeExternalAlarm : is_agree_receive : "+it.is_agree_receive)
                    callback.onResult(true, it)
                } ?: run {
                    LogUtils.log("getEmployeeExternalAlarm : employeeExternalAlarmSetting null")
                    callback.onResult(false, null)
                }
            } else {
                LogUtils.log("getEmployeeExternalAlarm : dataSnapshot null")
                callback.onResult(false, null )
            }
        }
    }

    /**
     * Resolves the home page URL of the logged-in employee and always gives the callback a URL. It
     * is either a fallback built here from the dev or production base and the employee key, or a
     * domain read from the global employee_home_domain node.
     */
    fun getEmployeeHomeDomain(
        activity: AppCompatActivity,
        progressView: View?,
        callback: ResultCallback
    ) {
        // App.loggedEmployee must already be set; its key is appended both to the fallback and to
        // any domain read later, so both forms end in the same eid value.
        val eid = App.loggedEmployee.key
        var url = if (App.isDevBuild)
                "http://dev.reservations.example/designer/?eid="
            else
                "http://reservations.example/designer/?eid="

        url += eid

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, false) }

        val employeeHomeDomainDbRef = DataService().getGlobalRef()?.child("employee_home_domain")
        employeeHomeDomainDbRef?.run {
            keepSynced(true)
            addListenerForSingleValueEvent(EmployeeHomeDomainListener(progressView, callback, url))
        }
    }

    /**
     * url starts as the fallback and is reassigned in onDataChange when a domain is found; every
     * failure path returns whatever value it holds at that point.
     */
    class EmployeeHomeDomainListener(
        private val view: View?,
        private val callback: ResultCallback,
        private var url: String
    ) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, false) }
            callback.onResult(false, url)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, false) }

            if (dataSnapshot.exists()) {
                try {
                    // A null conversion makes the !! throw, and the catch below turns that into a
                    // false result that still carries the fallback URL.
                    val employeeHomeDomain: EmployeeHomeDomain = FireModelConverter.fromSnapshot(dataSnapshot, EmployeeHomeDomain::class.java)!!

                    // The home URL is picked in this order: the localed_domain entry for the
                    // current salon's country_code, then domain, each with the "/designer/?eid="
                    // suffix appended, then the URL built by the caller, which already ends in it.
                    url = (employeeHomeDomain.localed_domain?.let { localedDomain ->
                        localedDomain[App.currentSalonPair.salon.country_code] ?: employeeHomeDomain.domain
                    } ?: employeeHomeDomain.domain)?.let { domain ->
                        domain + "/designer/?eid=${App.loggedEmployee.key}" } ?: url

                    // Example: if localed_domain maps the current salon's country_code to D, the
                    // result is D plus the designer path and employee key. If there is no entry
                    // for that code but domain is E, the result is E plus the same suffix. With
                    // neither, the fallback is kept.
                    LogUtils.log("getEmployeeHomeDomain : "+dataSnapshot.key+" -> " + url)
                    callback.onResult(true, url)
                } catch (e: Exception) {
                    LogUtils.log("getEmployeeHomeDomain : Exception : " + e.localizedMessage + " -> " + url)
                    callback.onResult(false, url)
                }
            } else {
                LogUtils.log("getEmployeeHomeDomain : exists FAIL " + dataSnapshot.key +  " -> " + url)
                callback.onResult(false, url )
            }
        }
    }

    /**
     * Reads one employee's menu boards from employee_menu_boards under the root reference supplied
     * by CheckoutSectionFragment; saveEmployeeMenuBoards writes to the same path.
     */
    fun getEmployeeMenuBoards(
            activity: AppCompatActivity,
            progressView: View?,
            employeeKey: String,
            callback : ResultCallback
    ) {
        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, false) }

        CheckoutSectionFragment.getDatabaseRootRef()
            ?.child("employee_menu_boards")?.child(employeeKey)
            ?.run {
                keepSynced(true)
                addListenerForSingleValueEvent(EmployeeMenuBoardsListener(progressView, callback))
        }
    }

    class EmployeeMenuBoardsListener(
        private val view: View?,
        private val callback: ResultCallback
    ) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, false) }
            callback.onResult(false, null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, false) }

            if (dataSnapshot.exists()) {
                LogUtils.log("getEmployeeMenuBoards : "+dataSnapshot.key)
                try {
                    // A null conversion throws on the !! and is caught, so the callback gets false
                    // with null rather than true with a null board.
                    val employeeMenuBoard: EmployeeMenuBoard = FireModelConverter.fromSnapshot(dataSnapshot, EmployeeMenuBoard::class.java)!!
                    callback.onResult(true, employeeMenuBoard)
                } catch (e: Exception) {
                    LogUtils.log("getEmployeeMenuBoards :" + e.localizedMessage)
                    callback.onResult(false, null )
                }
            } else {
                LogUtils.log("getEmployeeMenuBoards : exists FAIL " + dataSnapshot.key)
                callback.onResult(false, null )
            }
        }
    }

    /**
     * Reads one employee's settings under employee_settings. Unlike most reads here it does not
     * call keepSynced, and if the root reference is null the callback is never reached.
     */
    fun getEmployeeSetting(
        fbCallback: EmployeeSettingCallback,
        activity: AppCompatActivity,
        progressView: View?,
        employeeKey: String) {

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }

        CheckoutSectionFragment.getDatabaseRootRef()
            ?.child("employee_settings")?.child(employeeKey)
                ?.addListenerForSingleValueEvent(
                    EmployeeSettingListener(
                        progressView,
                        fbCallback
                    )
                )
    }

    class EmployeeSettingListener(
        private val view: View?,
        private val callback: EmployeeSettingCallback
    ) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            callback.onResult(false, null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }

            if (dataSnapshot.exists()) {
                LogUtils.log("getEmployeeSetting : "+dataSnapshot.key)
                try {
                    // Decoded with the Firebase getValue mapper directly rather than
                    // FireModelConverter; a null value makes the !! throw and falls into the
                    // catch, which reports false.
                    val employeeSetting: EmployeeSetting? = dataSnapshot.getValue(EmployeeSetting::class.java)
                    callback.onResult(true, employeeSetting!!)
                } catch (e: Exception) {
                    LogUtils.log("getSalonOwnerData :" + e.localizedMessage)
                    callback.onResult(false, null )
                }
            } else {
                LogUtils.log("getEmployeeSetting : exists FAIL " + dataSnapshot.key)
                callback.onResult(false, null )
            }
        }
    }

    /**
     * Resolves a display name for a payment type key from the global payment_types node. The
     * listener returns the name on success and the key itself on cancellation or a missing node.
     */
    fun getPaymentType(
            progressView: View?,
            paymentTypeKey: String,
            callback: ResultCallback) {

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }

        DataService().getGlobalRef()
            ?.child("payment_types")?.child(paymentTypeKey)
            ?.run {
                keepSynced(true)
                addListenerForSingleValueEvent(PaymentTypeListener(progressView, callback, paymentTypeKey))
            }
    }

    class PaymentTypeListener(
        private val view: View?,
        private val callback: ResultCallback,
        private val key:String
    ) : ValueEventListener {


        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            callback.onResult(false, key)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }

            if (dataSnapshot.exists()) {
                try {
                    val paymentType: PaymentType? = FireModelConverter.fromSnapshot(dataSnapshot, PaymentType::class.java)
                    val localeCode: String = ViewUtils.getLocaleCode()
                    // Picks the name for the device locale code and falls back to the plain name.
                    // For example, localized_name {"en": "Card"} with locale "en" gives "Card",
                    // while locale "fr" gives name; if both are missing the result is null even
                    // though success is true.
                    val result = paymentType?.localized_name?.get(localeCode) ?: paymentType?.name
                    callback.onResult(true, result )
                } catch (e: Exception) {
                    callback.onResult(true, e.localizedMessage )
                }
            } else {
                callback.onResult(false, key )
            }
        }
    }

    /**
     * Reads one receipt by key and passes the Receipt to the callback; on cancellation or a
     * missing node the callback gets false with the receipt key.
     */
    fun getReceipt(
            progressView: View?,
            receiptKey: String,
            callback: ResultCallback) {

        LogUtils.log("getReceipt : Start: $receiptKey")

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }

        DataService().getReceiptRef(receiptKey)
            ?.run {
                keepSynced(true)
                addListenerForSingleValueEvent(ReceiptListener(progressView, callback, receiptKey))
            }
    }

    class ReceiptListener(
        private val view: View?,
        private val callback: ResultCallback,
        private val key:String
    ) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            callback.onResult(false, key )
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }

            if (dataSnapshot.exists()) {
                try {
                    val receipt: Receipt? = FireModelConverter.fromSnapshot(dataSnapshot, Receipt::class.java)
                    LogUtils.log("getReceipt : Success! : "+receipt?.author_employee_name+" -> "+receipt?.price)
                    // The converted receipt may be null and is still reported with true, so a true
                    // result alone does not mean the Receipt is non-null.
                    callback.onResult(true, receipt )
                } catch (e: Exception) {
                    LogUtils.log("getReceipt : Exception! : "+e.localizedMessage)
                    callback.onResult(true, e.localizedMessage)
                }
            } else {
                LogUtils.log("getReceipt : data isn't exist "+key)
                callback.onResult(false, key )
            }
        }
    }

    /**
     * Reads one checkout of a salon by salon key and checkout key and reports the Checkout; on
     * cancellation or a missing node the callback gets false with the checkout key.
     */
    fun getSalonCheckout(
            progressView: View?,
            salonKey: String,
            checkoutKey: String,
            callback: ResultCallback
    ) {

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }

        val dbRef = DataService().getSalonCheckoutRef(salonKey, checkoutKey)

        LogUtils.log("FirebaseInterface : getSalonCheckout : salonKey:"+salonKey+" : checkoutKey:"+checkoutKey+" -> dbref:" + dbRef?.ref)

        dbRef?.run {
            keepSynced(true)
            addListenerForSingleValueEvent(CheckoutListener(progressView, callback, checkoutKey))
        }
    }

    class CheckoutListener(
            private val view: View?,
            private val callback: ResultCallback,
            private val key:String) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            LogUtils.log("FirebaseInterface : getSalonCheckout : onCancelled")
            callback.onResult(false, key )
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }

            if (dataSnapshot.exists()) {
                try {
                    val checkout: Checkout? = FireModelConverter.fromSnapshot(dataSnapshot, Checkout::class.java)
                    LogUtils.log("FirebaseInterface : getSalonCheckout : checkout -> "+checkout?.price)
                    // As with receipts, a null conversion is still reported as true with a null
                    // value.
                    callback.onResult(true, checkout )
                } catch (e: Exception) {
                    LogUtils.log("FirebaseInterface : getSalonCheckout : exception -> "+e.localizedMessage)
                    callback.onResult(true, e.localizedMessage)
                }
            } else {
                LogUtils.log("FirebaseInterface : getSalonCheckout : DIDNT EXIST")
                callback.onResult(false, key )
            }
        }
    }

    /**
     * Despite its name, this attaches a single-value listener, so the callback fires at most once
     * and later changes to the salon are not delivered. The reference is kept in salonRef.
     */
    fun observeSalon(salonKey: String, salonCallback: SalonPairCallback) {
        salonRef = CheckoutSectionFragment.getDatabaseRootRef()?.child("salons")?.child(salonKey)
        salonRef?.keepSynced(true)
        salonRef?.addListenerForSingleValueEvent(SalonListener(salonCallback))
    }

    /**
     * Takes no progress view, so observeSalon shows no progress indicator.
     */
    class SalonListener(
        private val callback: SalonPairCallback
    ) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            // Cancellation is ignored.
        }

        /**
         * There is no exists() check. A null conversion or a null snapshot key throws on !! and is
         * reported as false with null.
         */
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            try {
                val salon: Salon = FireModelConverter.fromSnapshot(dataSnapshot, Salon::class.java)!!
                val key = dataSnapshot.key!!
                callback.onResult(true, SalonPair(key, salon) )
            } catch (e: Exception) {
                callback.onResult(false, null)
            }
        }
    }

    /**
     * Loads the given salon's owner from salon_employees using the salon key and the salon's
     * owner_employee_key, and reports an EmployeePair keyed by that owner key.
     */
    fun getSalonOwner(
            fbCallback: EmployeePairCallback,
            activity: AppCompatActivity,
            progressView: View?,
            salonPair: SalonPair) {

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }

        CheckoutSectionFragment.getDatabaseRootRef()
            ?.child("salon_employees")
            ?.child(salonPair.key)
            ?.child(salonPair.salon.owner_employee_key)
            ?.addListenerForSingleValueEvent(
                SalonOwnerListener(
                    progressView,
                    fbCallback
                )
            )
    }

    class SalonOwnerListener(
        private val view: View?,
        private val callback: EmployeePairCallback
    ) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            callback.onResult(false, null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }

            if (dataSnapshot.exists()) {
                try {
                    val employee: Employee? =
                        dataSnapshot.getValue(Employee::class.java)

                    // The key is the snapshot key, which is the owner_employee_key requested; a
                    // null Employee throws on the !! below and is caught as a failure.
                    val key = dataSnapshot.key!!
                    callback.onResult(true, EmployeePair(key, employee!!) )
                } catch (e: Exception) {
                    LogUtils.log("getSalonOwnerData :" + e.localizedMessage)
                    callback.onResult(false, null )
                }
            } else {
                callback.onResult(false, null)
            }
        }
    }

    /**
     * Resolves a display name for a service type from all_service_types under the services
     * reference, using the same name rule as payment types.
     */
    fun getServiceType(
            progressView: View?,
            serviceTypeKey: String,
            callback: ResultCallback) {

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }

        DataService().getServicesRef()
            ?.child("all_service_types")?.child(serviceTypeKey)
            ?.run {
                keepSynced(true)
                addListenerForSingleValueEvent(PaymentTypeNameListener(progressView, callback, serviceTypeKey))
            }
    }

    /**
     * Decodes the node as a PaymentType, so only name and localized_name are read, whatever the
     * node holds; within this class, getServiceType is its only user.
     */
    class PaymentTypeNameListener(
        private val view: View?,
        private val callback: ResultCallback,
        private val key: String
    ) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }
            callback.onResult(false, key)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, true) }

            if (dataSnapshot.exists()) {
                try {
                    val paymentType: PaymentType? =
                        FireModelConverter.fromSnapshot(dataSnapshot, PaymentType::class.java)
                    val localeCode: String = ViewUtils.getLocaleCode()
                    // Same rule as PaymentTypeListener: the locale entry first, then name, which
                    // may give null with success true.
                    val result = paymentType?.localized_name?.get(localeCode) ?: paymentType?.name
                    callback.onResult(true, result)
                } catch (e: Exception) {
                    callback.onResult(true, e.localizedMessage )
                }
            } else {
                callback.onResult(false, key )
            }
        }
    }

    /**
     * Merges the menu board into employee_menu_boards/employeeKey. updateChildren replaces only
     * the top-level children present in the map and leaves the node's other children in place.
     * With a null root reference nothing is written and fbCallback is never called.
     */
    fun saveEmployeeMenuBoards(
        employeeKey: String,
        employeeMenuBoards: EmployeeMenuBoard,
        progressView: View?,
        fbCallback: ResultCallback
    ) {
        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, false) }

        val employeeMenuBoardDBRef = CheckoutSectionFragment.getDatabaseRootRef()
                ?.child("employee_menu_boards")?.child(employeeKey)

        if (employeeMenuBoardDBRef != null) {
            try {
                // Conversion failures are caught below and reported as false with null.
                val employeeMenuBoardMap = FireModelConverter.toMap(employeeMenuBoards)
                employeeMenuBoardDBRef.updateChildren(employeeMenuBoardMap)
                    ?.addOnCompleteListener(
                        MenuBoardSaveCompleteListener(
                            progressView,
                            fbCallback
                        )
                    )
            } catch (e: Exception) {
                fbCallback.onResult(false, null)
            }
        }
    }

    class MenuBoardSaveCompleteListener(
        private val view: View?,
        private val callback: ResultCallback
    ) : OnCompleteListener<Void> {

        /**
         * Reports only whether the write task succeeded; the result value is always null.
         */
        override fun onComplete(onComplete: Task<Void>) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, false) }
            callback.onResult(onComplete.isSuccessful, null)
        }
    }

    /**
     * Validates the salon and employee keys, prepares eventPair.event in place, and sends it as a
     * callWriteEventReq through CloudFunctionCaller. The Event passed in is modified directly,
     * because event is the same reference as eventPair.event. When validation fails, only a toast
     * is shown and fbCallback is never called.
     */
    fun saveEvent2(
            fbCallback: EventPairCallback,
            activity: AppCompatActivity,
            salonPair: SalonPair,
            employeePair: EmployeePair,
            eventPair: EventPair,
            customerPair: CustomerPair?,
            logType: ReservationEvent ) {

        // salon_key
        if(salonPair.key.isNullOrEmpty()) {
            val resultString = activity.getString(R.string.btn_Update_failed)
            ViewUtils.showToast(resultString, activity)
            return
        }

        // employee_key
        if(employeePair.key.isNullOrEmpty()) {
            val resultString = activity.getString(R.string.btn_Update_failed)
            ViewUtils.showToast(resultString, activity)
            return
        }

        // Set Event

        val event = eventPair.event
        // The events reference is used here only to generate a key when the event has none yet.
        val rdb = DataService().getEventsRef()

        // Set EventKey
        val eventKey= if(eventPair.key.isNullOrEmpty() || (eventPair.key=="tempEventKey"))
                // An empty key or the placeholder "tempEventKey" marks a new event and gets a
                // fresh push key, which push() generates on the device; any other key is reused.
                // If getEventsRef returns null in this case, the !! throws.
                rdb?.push()?.key!!
        else
            eventPair.key!!

        var crudActionType : WriteAction = WriteAction.update
        // Only created and deleted change the request type, to create and delete. Every other log
        // type, including canceled, no_show and undo, is sent as an update.
        when(logType) {
            ReservationEvent.created -> {
                // Timestamps are whole seconds stored as Double: 1700000000999 ms becomes
                // 1700000000 after integer division, which is then stored as 1.7E9.
                event.created_at = (System.currentTimeMillis() / 1000).toDouble()
                crudActionType = WriteAction.create
            }
            ReservationEvent.deleted -> {
                crudActionType = WriteAction.delete
            }
            else -> {}
        }

        // updated_at is refreshed for every log type, including none and deleted.
        event.updated_at = (System.currentTimeMillis() / 1000).toDouble()

        event.salon_key = salonPair.key
        // customer_key is always overwritten, so a null customerPair clears any customer the event
        // already had.
        event.customer_key = customerPair?.key

        // Only a blank employee_key takes the passed employee; an event that already names an
        // employee keeps it, since the else branch assigns the same value back.
        if(event.employee_key.isNullOrEmpty())
            event.employee_key=employeePair.key
        else
            event.employee_key=eventPair.event.employee_key

        // Noshow and canceled overwrite cancel_reason with a fixed label. Undo and restore clear it. All
        // other types keep whatever reason the event already had.
        val cancel_label_var = when(logType) {
            ReservationEvent.no_show -> {
                "by_noshow"
            }
            ReservationEvent.canceled -> {
                "by_designer"
            }
            ReservationEvent.undo, ReservationEvent.restore -> {
                null
            }
            else -> {
                event.cancel_reason
            }
        }

        // Example: a canceled event leaves here with "by_designer" whatever reason it had before,
        // an undo or restore leaves with null, and a created event keeps its reason.
        event.cancel_reason = cancel_label_var

        // set extra services
        val tmpServices = eventPair.event.services
        if(tmpServices != null)
            for(service in tmpServices)
                event.services!![service.key]=service.value

        // Empty strings and collections are set to null so the request carries null instead of an
        // empty value. Because event and eventPair.event are the same object, these checks read
        // the values just assigned above.
        if(eventPair.event.cancel_reason.isNullOrEmpty())
            event.cancel_reason = null

        if(eventPair.event.discounts.isNullOrEmpty()){
            event.discounts = null
        }

        if(eventPair.event.checkout_key.isNullOrEmpty()) {
            event.checkout_key = null
        }

        if(eventPair.event.memo_key.isNullOrEmpty()) {
            event.memo_key = null
        }

        // Set Log
        val eventLog = Log()
        val logRdb = DataService().getEventLogsRef()
        if(logType != ReservationEvent.none) {
            eventLog.author_employee_key = App.loggedEmployee.key
            eventLog.created_at = event.updated_at
            eventLog.event_key = eventKey
            val eventLogKey: String = logRdb?.push()?.key!!

            eventLog.salon_key = salonPair.key
            eventLog.type = logType.name

            @Suppress("UNUSED_VARIABLE")
            val eventsLogs = hashMapOf(eventLogKey to true)

            @Suppress("UNUSED_VARIABLE")
            val undoLevel = if(logType != ReservationEvent.created) ReservationEvent.undo else null
        }

        // Save to Firebase
        val writeEventReq = callWriteEventReq()

        // The request carries the event with its key, the salon key, the logged employee as
        // author, the CRUD name such as "create", and the log type name such as "no_show".
        writeEventReq.salon_key = event.salon_key
        writeEventReq.request_type = crudActionType.name
        writeEventReq.event_key = eventKey
        writeEventReq.event = event
        writeEventReq.author_employee_key= App.loggedEmployee.key
        writeEventReq.event_log_type = logType.name

        writeEventReq.event.logs?.forEach { (t, u) -> LogUtils.log("FirebaseInterfaces : callWriteEventReq : event.logs : $t -> $u") }

        FireModelConverter.toMap(event)

        // After all fields are set, a blank key, salon_key or employee_key shows the failure toast
        // and skips the cloud call; fbCallback is not called on this path either.
        if(eventKey.isNullOrEmpty()
                || event.salon_key.isNullOrEmpty()
                || event.employee_key.isNullOrEmpty()) {

            val resultString = activity.getString(R.string.btn_Update_failed)
            ViewUtils.showToast(resultString, activity)
        }
        else {
            LogUtils.log("EventConfirmActivity : saveEvent() : eventKey: $eventKey salonKey:" +
                    "${event.salon_key} employeeKey: ${event.employee_key} ")
            // EventSaveCallback turns the cloud function's result into an EventPair for
            // fbCallback.
            CloudFunctionCaller(activity).callWriteEvent(activity, null, writeEventReq, EventSaveCallback(fbCallback, event) )
        }
    }

    // Hands the written event key back together with the saved event
    class EventSaveCallback(
        private val callback: EventPairCallback,
        private val event: Event
    ): ResultCallback {
        /**
         * On success the result must be the event key as a String; any other type makes the cast
         * throw. The pair carries the local Event object that was sent, not one read back from the
         * database.
         */
        override fun onResult(success: Boolean, result: Any?) {
            if(success) {
                val eventKey = result as String
                callback.onResult(true, EventPair(eventKey, event) )
            } else {
                callback.onResult(false, null )
            }
        }
    }

    /**
     * Merges the salon setting into the current salon's setting node. The key comes from
     * App.currentSalonPair rather than a parameter, so the current salon must be set first. A null
     * setting reference writes nothing and never calls commonCallback.
     */
    fun saveSalonSetting(
        salonSetting: SalonSetting,
        progressView: View?,
        activity: AppCompatActivity,
        commonCallback: ResultCallback
    ) {
        val salonKey = App.currentSalonPair.key

        if(salonKey.isNullOrEmpty()) {
            val resultString = activity.getString(R.string.btn_Update_failed)
            ViewUtils.showToast(resultString, activity)
            return
        }

        progressView?.let { ViewUtils.setViewVisibilityAnimated(it, true, true) }

        val salonSettingDBRef = DataService().getSalonSettingRef(salonKey)

        if (salonSettingDBRef != null) {
            try {
                val salonSettingMap = FireModelConverter.toMap(salonSetting)
                salonSettingDBRef.updateChildren(salonSettingMap)
                    ?.addOnCompleteListener(
                            SalonSettingSaveCompleteListener(
                                    progressView,
                                    commonCallback
                            )
                    )
            } catch (e: Exception) {
                commonCallback.onResult(false, null)
            }
        }
    }

    /**
     * Like MenuBoardSaveCompleteListener, reports only whether the task succeeded, with a null
     * result.
     */
    class SalonSettingSaveCompleteListener(
            private val view: View?,
            private val callback: ResultCallback
    ) : OnCompleteListener<Void> {

        override fun onComplete(onComplete: Task<Void>) {
            view?.let { ViewUtils.setViewVisibilityAnimated(it, false, false) }
            callback.onResult(onComplete.isSuccessful, null)
        }
    }
}
