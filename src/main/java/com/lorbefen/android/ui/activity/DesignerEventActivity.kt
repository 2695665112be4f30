/*
 * Shows one employee's header (photo, name, phone, manager and removed state) and a list of that
 * employee's sales and appointments grouped by day, loaded from Firebase Realtime Database. Every
 * resume runs a chained load. First come the employee's sales ordered by sale_at, with one
 * checkout fetch per sale that has a checkout key. Then come employee_events ordered by begin_at,
 * with one checkout fetch per event that has one. When all of these have reported, CheckoutHelper
 * splits the merged event and sale items into day models and flat rows for CheckoutSectionAdapter.
 * Counters compared with list sizes mark when each stage is complete, and mNetworkInUse stops a
 * second event snapshot from starting a merge while one is running.
 */
package com.lorbefen.android.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutItem
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Sale
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.adapter.CheckoutSectionAdapter
import com.lorbefen.android.ui.customerdetail.CustomerCreateActivity
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.utils.CheckoutDayActivityArgs
import com.lorbefen.android.utils.CheckoutEditArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.CustomerCreateArgs
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.DesignerEventsActivityArgs
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PlanType
import com.lorbefen.android.utils.ReceiptArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.skydoves.transformationlayout.onTransformationStartContainer
import de.hdodenhof.circleimageview.CircleImageView
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref

/**
 * The activity is the adapter's click listener, so every row, day and checkout tap lands in the
 * override methods near the end of this class.
 */
class DesignerEventActivity : BaseActivity(), CheckoutSectionAdapter.OnCheckoutClickListener {
    private var mSaleCheckoutListener: ValueEventListener? = null
    private var mEmployeeEventsRef: DatabaseReference? = null
    private var mCustomerEventsQuery: Query? = null
    private var mCustomerEventListener: ValueEventListener? = null
    /**
     * Reassigned for each event that has a checkout key during a snapshot pass, so after the loop
     * it points at the last such checkout. Each fetch on it is single-value, and Firebase removes
     * those listeners after they fire once.
     */
    var mEventCheckoutRef: DatabaseReference? = null
    /**
     * Parsed from the launch intent on first access only; onCreate reads it once to get the
     * employee shown here.
     */
    private val intentArgsLazy = lazy { DesignerEventsActivityArgs.fromIntent(intent) }

    lateinit var mGlideRequestManager: RequestManager
    /**
     * Popup layout inflated once without a parent and handed to every EventPopup. Its context is
     * this activity, which openCustomerEdit relies on when it builds the transition.
     */
    lateinit var dialog: View
    private var mAdapter: CheckoutSectionAdapter? = null

    private var mRootRef: DatabaseReference? = null
    private var mCustomerRef: DatabaseReference? = null
    private var mCustomerListener: ValueEventListener? = null
    /**
     * Child count of the latest employee_events snapshot. Merging is complete when
     * mMergedEventItems reaches this size, and showProhibitDialog reads it to choose its message.
     */
    var mNumOfEventItems = 0
    /**
     * Number of sales with a non-empty checkout_key in the latest sales snapshot;
     * checkSaleLoadStatus compares mMergedSaleItems against it.
     */
    private var mSaleCount = 0
    var mProcessedSaleCount = 0
        private set
    private var mSaleRef: DatabaseReference? = null
    private var mSaleDataQuery: Query? = null
    private var mSaleDataListener: ValueEventListener? = null
    /**
     * Overwritten for each sale in a snapshot pass, so it holds the checkout ref of the last sale
     * looped over.
     */
    var mSaleCheckoutQuery: DatabaseReference? = null
    var mFirstLaunch = false
    /**
     * Set when an events snapshot starts merging and cleared only on the UI thread in
     * updateRecyclerView. While it is set, getEmployeeEventData and
     * EmployeeEventsListener.onDataChange both return early.
     */
    var mNetworkInUse = false

    var mEmployee: Employee = Employee()
        private set
    /**
     * Falls back to an empty string when the employee from the intent has no key.
     */
    var mEmployeeKey = ""
        private set
    private var mSalon: Salon = Salon()
    private var mSalonKey = ""
    private var mEvent: Event = Event()
    private var mEventKey = ""

    /**
     * Day headers and flat rows produced by CheckoutHelper; updateRecyclerViewWrapper replaces
     * both references with the helper's result lists.
     */
    private var mDayModels = ArrayList<CheckoutDayModel>()
    /**
     * Event rows collected during one events pass, each pairing an event with its checkout when it
     * has one.
     */
    private var mMergedEventItems = ArrayList<CheckoutMergedEventItem>()
    /**
     * Sale rows collected during one sales pass; cleared at the start of every sales snapshot.
     */
    private var mMergedSaleItems = ArrayList<CheckoutMergedSaleItem>()
    var mCheckoutItems = ArrayList<CheckoutItem>()


    /**
     * Wires up the header, toolbar and list but loads no data, because onResume starts the load
     * each time the activity comes to the foreground.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs ahead of super.onCreate so the container transition is registered before the window
        // content is created.
        onTransformationStartContainer()
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.mydialog_fi, R.anim.do_not_move_exit)
        setContentView(R.layout.activity_designer_event)
        ViewUtils.setNavigationBarWhite(window)

        mGlideRequestManager = Glide.with(applicationContext)
        dialog = LayoutInflater.from(this).inflate(R.layout.popup_event_detail, null)

        //LOOK : Initialize
        mRootRef = DataService().REF_ROOT!!
        findViewById<Toolbar>(R.id.toolbar_designer_event).title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_designer_event))

        // Enlarges the back button's touch area by 400 before attaching a guarded click listener
        // that closes the screen.
        findViewById<ImageView>(R.id.backBtn).also { ViewUtils.expandTouchArea(it, 400) }
            .setSafeOnClickListener { finish() }

        // The employee comes from the intent while the salon comes from the app-wide current salon
        // pair. Both must be set before the header and the adapter below are built.
        mEmployee = intentArgs.employee
        mEmployeeKey = mEmployee.key ?: ""
        mSalon = App.currentSalonPair.salon
        mSalonKey = App.currentSalonPair.key


        updateEmployeeView(mEmployee)

        findViewById<RecyclerView>(R.id.eventList).also { it.layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }.also { it.isDrawingCacheEnabled = true }
        // The adapter gets the current mDayModels and mCheckoutItems lists, the activity as both
        // context and click listener, and the salon for display.
        mAdapter = CheckoutSectionAdapter(this, this, PlanType.DESIGNER, mDayModels, mCheckoutItems, this, mSalon, mGlideRequestManager, null)
        //LOOK : Apply adapter option.
        mAdapter!!.setHasStableIds(true)
        // Stable ids, turned on just above, let onActivityResult find a row's holder by item id
        // after a memo upload.
        findViewById<RecyclerView>(R.id.eventList).adapter = mAdapter
        // Keeps up to 100 off-screen row views so they are not rebound when scrolled back into
        // view.
        findViewById<RecyclerView>(R.id.eventList).setItemViewCacheSize(100)

        findViewById<RecyclerView>(R.id.eventList).isNestedScrollingEnabled = false
        // View.setOnScrollChangeListener exists from API 23 on, so older devices skip the toolbar
        // highlight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The toolbar container is marked selected while the list can still scroll up, that
            // is, while it is scrolled away from the top. At the top canScrollVertically(-1) is
            // false and the selection clears.
            findViewById<RecyclerView>(R.id.eventList).setOnScrollChangeListener { _, _, _, _, _ ->
                findViewById<ConstraintLayout>(R.id.toolbar_container).isSelected = (findViewById<RecyclerView>(R.id.eventList).canScrollVertically(-1))
            }
        }
        // On each scroll-state change it checks the top first, then the bottom (which calls
        // onListEnd(true)), and otherwise logs idle. A list short enough to fit is at the top, so
        // it never reaches the end branch.
        findViewById<RecyclerView>(R.id.eventList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!findViewById<RecyclerView>(R.id.eventList).canScrollVertically(-1)) {
                    LogUtils.logger.log("TOP OF LIST")
                } else if (!findViewById<RecyclerView>(R.id.eventList).canScrollVertically(1)) {
                    LogUtils.logger.log("END OF LIST")
                    onListEnd(true)
                } else {
                    LogUtils.logger.log("IDLE")
                }
            }
        })


        // Tapping the header opens the same edit screen as the edit menu item.
        findViewById<ConstraintLayout>(R.id.toolbar_container).setSafeOnClickListener { openCustomerEdit() }


    }

    /**
     * Each resume restarts the full sales-then-events load, so changes made in screens opened from
     * here show up on return even without a result.
     */
    override fun onResume() {
        super.onResume()
        App.setKeywordUsage(ScreenName.employee_detail, this, mSalonKey)
        LogUtils.logger.log("DesignerEventsActivity : onResume")

        getSaleData(mEmployeeKey)
    }


    /**
     * Listeners are removed on every pause so no Firebase callback updates this list while it is
     * hidden; onResume reattaches them through getSaleData.
     */
    override fun onPause() {
        super.onPause()
        detachListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        detachListeners()
    }


    /**
     * Each removal runs only when both the listener and the query it was added to are set, so
     * calling this before any load only logs.
     */
    private fun detachListeners() {

        // The query is read into a local so the null check holds for the removal call.
        val cel = mCustomerEventsQuery
        if (mCustomerEventListener != null && cel != null) {
            cel.removeEventListener(mCustomerEventListener!!)
            LogUtils.logger.log("CustomerEventsActivity : detachListeners() mCustomerEventListener Detached")

        }

        val sdq = mSaleDataQuery
        if (mSaleDataListener != null && sdq != null) {
            sdq.removeEventListener(mSaleDataListener!!)
            LogUtils.logger.log("CustomerEventsActivity : detachListeners() mSaleDataListener Detached")
        }

        val sclq = mSaleCheckoutQuery
        if (mSaleCheckoutListener != null && sclq != null) {
            sclq.removeEventListener(mSaleCheckoutListener!!)
            LogUtils.logger.log("CustomerEventsActivity : detachListeners() mSaleCheckoutListener Detached")
        }

        val cr = mCustomerRef
        if (mCustomerListener != null && cr != null) {
            cr.removeEventListener(mCustomerListener!!)
            LogUtils.logger.log("CustomerEventsActivity : detachListeners() mCustomerListener Detached")
        }
        LogUtils.logger.log("CustomerEventsActivity : detachListeners() ALL Detached")
    }

    fun getRootRef(): DatabaseReference? {
        return mRootRef
    }

    /**
     * Must run before any sale checkout callback compares against the count; SaleDataListener sets
     * it before it attaches those listeners.
     */
    fun setSaleCount(value: Int) {
        mSaleCount = value
    }

    /**
     * Called at the start of each sales snapshot, together with clearing the merged sale items.
     */
    fun clearDayModels() {
        mDayModels.clear()
    }

    private val intentArgs: DesignerEventsActivityArgs get() = intentArgsLazy.value

    /**
     * Replaces any earlier events listener with a persistent value listener on
     * employee_events/<employeeKey> ordered by begin_at. While a merge is in progress it returns
     * before touching anything, so the old listener stays attached.
     */
    private fun getEmployeeEventData(employeeKey: String, @Suppress("UNUSED_PARAMETER") startAt: Double?) {
        if (mNetworkInUse) {
            LogUtils.logger.log("DesignerEventActivity : getEmployeeEventData() : REJECTED by network is using #1")
            return
        }

        // Detached from the previous query object before the field is overwritten; otherwise the
        // old listener would stay attached and keep firing into the same lists.
        mCustomerEventListener?.let { mCustomerEventsQuery?.removeEventListener(it) }
        mEmployeeEventsRef = mRootRef?.child("employee_events")?.child(employeeKey)
        mCustomerEventsQuery = mEmployeeEventsRef?.orderByChild("begin_at")
        // keepSynced keeps this location cached and refreshed locally even when no listener is
        // active.
        mCustomerEventsQuery!!.keepSynced(true)
        findViewById<ConstraintLayout>(R.id.loaderLayout).also { showLoader(it) }

        // A value listener fires once with the current data and again on every change, so later
        // edits to the employee's events rerun the merge whenever mNetworkInUse is clear.
        mCustomerEventListener = EmployeeEventsListener().also { mCustomerEventsQuery!!.addValueEventListener(it) }
    }

    /**
     * Turns one events snapshot into mMergedEventItems, fetching a checkout for each event that
     * names one. It calls updateRecyclerViewWrapper once the list holds one entry per snapshot
     * child.
     */
    private inner class EmployeeEventsListener : ValueEventListener {
        /**
         * Receives one event's checkout. eventModelRef and doneCountRef are shared holders, so the
         * callback sees the event parsed in the loop and a counter shared by all callbacks of that
         * pass.
         */
        inner class EmployeeEventCheckoutListener(private val eventKey: String, private val eventModelRef: Ref.ObjectRef<Event>, private val doneCountRef: Ref.IntRef) : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Starts from an empty Checkout and an empty key, so the event still gets a row
                // when the snapshot is missing or cannot be converted; the !! calls throw into the
                // catch in that case.
                var checkoutModel = Checkout()
                var checkoutKey = ""
                try {
                    checkoutModel = FireModelConverter.fromSnapshot(dataSnapshot, Checkout::class.java)!!
                    checkoutKey = dataSnapshot.key!!
                } catch (e: Exception) {
                    checkoutKey = ""
                }

                val mergedEventItem = CheckoutMergedEventItem()
                mergedEventItem.event = Pair(eventKey, eventModelRef.element)
                mergedEventItem.checkout = Pair(checkoutKey, checkoutModel)
                mMergedEventItems.add(mergedEventItem)
                // The callback that brings the list up to the snapshot's child count triggers the
                // merge. Example: with 3 events, two without a checkout and one with, the checkout
                // callback arrives after the loop, the size becomes 3 and the merge runs.
                if (mMergedEventItems.size == mNumOfEventItems) {
                    LogUtils.logger.log("DesignerEventActivity() : getEmployeeEventData() : get Checkout : DONE #" + doneCountRef.element + " / " + mNumOfEventItems + " -> " + mMergedEventItems.size)
                    updateRecyclerViewWrapper()
                }
                // Counted after the check, so the logged number is the count before this item.
                doneCountRef.element += 1
            }

            /**
             * On a failed checkout read the loader is hidden and the merge runs with whatever
             * items have arrived so far.
             */
            override fun onCancelled(p0: DatabaseError) {
                findViewById<ConstraintLayout>(R.id.loaderLayout)?.also { hideLoader(it) }
                LogUtils.logger.log("getEmployeeEventData() : mEventCheckoutDBRef DATA ERROR ಠ_ಠ : " + p0.message)

                updateRecyclerViewWrapper()
            }
        }

        /**
         * Ignored while a merge is running. Otherwise it claims mNetworkInUse before clearing and
         * refilling the list, so overlapping snapshots cannot interleave their items.
         */
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (mNetworkInUse) {
                LogUtils.logger.log("DesignerEventActivity : getEmployeeEventData() : REJECTED by network is using #2")
                return
            }
            mNetworkInUse = true
            mMergedEventItems.clear()
            // Every child yields exactly one merged item, with or without a checkout, so this
            // count is the completion target.
            mNumOfEventItems = dataSnapshot.childrenCount.toInt()
            mFirstLaunch = true
            LogUtils.logger.log("getCustomerEventsData() : mNumOfEventItems : $mNumOfEventItems : mFirstLaunch : $mFirstLaunch ")

            // With no events the merge runs at once with only the sale items, and that also clears
            // mNetworkInUse in updateRecyclerView.
            if (mNumOfEventItems == 0) {
                LogUtils.logger.log("getCustomerEventsData() : Empty Employee Event ")
                updateRecyclerViewWrapper()
            } else {
                // One counter shared by every callback of this pass.
                val doneCount = Ref.IntRef()
                for (indexedSnapshot in dataSnapshot.children.withIndex()) {
                    val eventDataSnapshot = indexedSnapshot.value
                    // Kept in an ObjectRef so the checkout listener created below captures the
                    // same holder that the try or the catch filled.
                    val eventModel = Ref.ObjectRef<Event>()
                    eventModel.element = Event()
                    val key = eventDataSnapshot.key!!
                    try {
                        eventModel.element = FireModelConverter.fromSnapshot(eventDataSnapshot, Event::class.java)!!
                    } catch (e: Exception) {
                        LogUtils.logger.log("DesignerEventActivity : getEmployeeEventData() in Background : Error : $key ->" + e.localizedMessage)
                        // An unreadable event is kept as an empty Event whose begin_at is the
                        // current time in epoch seconds, so it still counts toward
                        // mNumOfEventItems.
                        eventModel.element = Event() //LOOK : Dummy for BYPASS
                        eventModel.element.begin_at = (System.currentTimeMillis() / 1000).toDouble() //LOOK : Fake begin_at
                    }

                    val salonKey = eventModel.element.salon_key
                    val checkoutKey = eventModel.element.checkout_key
                    // Events without a checkout key are added at once. Events with one wait for a
                    // single-value read of salon_checkouts/<salon_key>/<checkout_key>.
                    if (!checkoutKey.isNullOrEmpty()) {
                        mEventCheckoutRef = mRootRef?.child("salon_checkouts")?.child(salonKey)?.child(checkoutKey)
                        mEventCheckoutRef?.keepSynced(true)
                        mEventCheckoutRef?.addListenerForSingleValueEvent(EmployeeEventCheckoutListener(key, eventModel, doneCount))
                    } else {
                        val mergedEventItem = CheckoutMergedEventItem()
                        mergedEventItem.event = Pair(key, eventModel.element)
                        mMergedEventItems.add(mergedEventItem)
                        if (mMergedEventItems.size == mNumOfEventItems) {
                            LogUtils.logger.log("CustomerEventsActivity() : getCustomerEventsData() : get Checkout : DONE #" + doneCount.element + " / " + mNumOfEventItems + " -> " + mMergedEventItems.size)
                            updateRecyclerViewWrapper()
                        }
                        doneCount.element += 1
                    }
                }
            }
            LogUtils.logger.log("CustomerEventsActivity : getCustomerEventData : mEvents:$mNumOfEventItems")
        }

        override fun onCancelled(p0: DatabaseError) {}
    }

    /**
     * Handles each sales snapshot: keeps only the sales that have a checkout key, fetches each
     * one's checkout, and hands over to the events load through checkSaleLoadStatus.
     */
    private inner class SaleDataListener : ValueEventListener {
        /**
         * Pairs one sale with its checkout and this screen's employee; the checkout is null when
         * the snapshot cannot be converted.
         */
        inner class SaleCheckoutListener(private val sale: Sale) : ValueEventListener {
            override fun onDataChange(checkoutDataSnapshot: DataSnapshot) {
                val saleKey = sale.key!!
                var checkout: Pair<String, Checkout>?
                try {
                    val checkoutModel = FireModelConverter.fromSnapshot(checkoutDataSnapshot, Checkout::class.java)!!
                    // The pair uses the key stored inside the Checkout model, not the snapshot
                    // key.
                    checkout = Pair(checkoutModel.key!!, checkoutModel)
                } catch (e: Exception) {
                    LogUtils.logger.log("GetSaleData() : e " + e.localizedMessage)
                    checkout = null
                }

                val mergedItem = CheckoutMergedSaleItem(Pair(saleKey, sale), Pair(mEmployeeKey, mEmployee), checkout)
                mMergedSaleItems.add(mergedItem)

                LogUtils.logger.log("GetSaleData() in BackgroundTask : " + mProcessedSaleCount + " / " + mMergedSaleItems.size + " -> " +
                        DateFormatter2().formatDate(mergedItem.sale.second.sale_at, "yyyy/MM/dd h:mm")
                        + " " + "-> \t " + mergedItem.sale.second.annotation.toString() + "\t\t\t : " + mergedItem.checkout?.second?.price)
                // Each successful callback calls this, so the one that makes mMergedSaleItems
                // match mSaleCount starts the events load.
                checkSaleLoadStatus()
            }

            override fun onCancelled(p0: DatabaseError) {
                LogUtils.logger.log("GetSaleData() : onCancelled : " + p0.message)
                checkSaleLoadStatus()
            }
        }

        /**
         * Clears the day models and merged sales first, because this listener fires again on every
         * change to the employee's sales.
         */
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            clearDayModels()
            mMergedSaleItems.clear()
            // With no sales at all the count check is bypassed and the events load starts
            // directly.
            if (dataSnapshot.childrenCount.toInt() == 0) {
                LogUtils.logger.log("getSaleData : dataSnapshot.size = " + mMergedSaleItems.size)
                getEmployeeEventData(employeeKey = mEmployeeKey, startAt = null)
            } else {
                val saleModels = ArrayList<Sale>()
                for (child in dataSnapshot.children) {
                    var sale = Sale()
                    try {
                        // A child that fails to convert is left as a default Sale and goes through
                        // the same checkout_key filter below.
                        sale = FireModelConverter.fromSnapshot(child, Sale::class.java)!!
                    } catch (e: Exception) {
                        LogUtils.logger.log("getSaleData : exception : " + e.localizedMessage)
                    }
                    if (!sale.checkout_key.isNullOrEmpty()) {
                        saleModels.add(sale)
                    }
                }
                // Example: 5 sale children of which 3 have checkout keys give mSaleCount 3, and
                // the third checkout callback starts the events load.
                setSaleCount(saleModels.size)
                // When no sale has a checkout key, the check 0 == 0 passes here and the events
                // load starts without any fetch.
                if (saleModels.isEmpty()) checkSaleLoadStatus()
                for (sale in saleModels) {
                    val salonKey = sale.salon_key
                    val checkoutKey = sale.checkout_key
                    // DataService builds each sale's checkout ref from its salon key and checkout
                    // key.
                    mSaleCheckoutQuery = DataService().getCheckoutRef(salonKey, checkoutKey)
                    mSaleCheckoutQuery?.keepSynced(true)
                    mSaleCheckoutQuery?.addListenerForSingleValueEvent(SaleCheckoutListener(sale))
                }
            }

        }

        override fun onCancelled(p0: DatabaseError) {}

    }

    /**
     * Entry point for every load and reload. It drops all current listeners, shows the loader, and
     * attaches a persistent value listener on the employee's sales ordered by sale_at.
     */
    private fun getSaleData(employeeKey: String) {
        detachListeners()
        if (findViewById<ViewGroup>(R.id.loaderLayout) != null) showLoader(findViewById<ConstraintLayout>(R.id.loaderLayout))

        mSaleRef = DataService().getEmployeeSalesRef(employeeKey)
        mSaleDataQuery = mSaleRef?.orderByChild("sale_at")
        mSaleDataQuery?.keepSynced(true)
        // mSaleDataListener stays null when no query could be built, which makes the next
        // detachListeners skip it.
        mSaleDataListener = if (mSaleDataQuery != null) SaleDataListener().also { mSaleDataQuery!!.addValueEventListener(it) } else null

    }

    fun onListEnd(@Suppress("UNUSED_PARAMETER") isEnd: Boolean) {
    }

    fun showMessage(event: String) {
        showToast(event)
    }

    /**
     * Snapshots the current avatar as PNG bytes and passes them, the status bar color and the
     * avatar's transition name to the edit screen so it can animate from this header.
     */
    private fun openCustomerEdit() {
        findViewById<CircleImageView>(R.id.profile_image).buildDrawingCache()
        val bitmap = findViewById<CircleImageView>(R.id.profile_image).drawingCache
        val stream = ByteArrayOutputStream()
        // When the drawing cache is null nothing is written and byteArray has zero length.
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray = stream.toByteArray()
        val statusBarColor = window.statusBarColor
        val pairAvatar = androidx.core.util.Pair.create<View, String?>(findViewById<CircleImageView>(R.id.profile_image), ViewCompat.getTransitionName(findViewById<CircleImageView>(R.id.profile_image)))
        // dialog.context is this activity, because the popup view was inflated from it in
        // onCreate.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(dialog.context as Activity, pairAvatar)

        // Viewing the logged-in employee opens self-edit; any other employee opens employee edit.
        val customerMode = if (mEmployeeKey == App.loggedEmployeePair.key) {
            CustomerCreateActivity.editSelfMode
        } else {
            CustomerCreateActivity.editEmployeeMode
        }
        LogUtils.logger.log("DesignerEventActivity : customerMode : $customerMode")
        if (customerMode != null) {
            // The result comes back under CustomerEventsActivity.REQUEST_CODE_CUSTOMER_EDIT, where
            // onActivityResult replaces mEmployee.
            CustomerCreateArgs(customerMode, null, mEmployee, statusBarColor, byteArray, ViewCompat.getTransitionName(findViewById<CircleImageView>(R.id.profile_image))).startForResult(this, CustomerEventsActivity.REQUEST_CODE_CUSTOMER_EDIT, options.toBundle()!!)
        }
    }


    /**
     * Redraws the header from an employee model. It runs at start, after the removed flag is
     * written, and after the edit screen returns.
     */
    private fun updateEmployeeView(employee: Employee) {
        val isManager = employee.is_manager
        findViewById<TextView>(R.id.isManagerSwitch).visibility = if (isManager) View.VISIBLE else View.GONE

        val employeeImage: String? = employee.image_url?.thumb
        if (employeeImage.isNullOrEmpty()) {
            findViewById<CircleImageView>(R.id.profile_image).setImageResource(R.drawable.ic_person_container_designer)
        } else {
            findViewById<CircleImageView>(R.id.profile_image).apply {
                // Posted so the load runs after the view is attached. The Glide manager was built
                // from the application context, so the request follows the app's lifecycle rather
                // than this screen's.
                post { mGlideRequestManager.load(employee.image_url!!.thumb).into(this) }
            }
        }
        findViewById<TextView>(R.id.employee_name).text = employee.name
        // A removed employee gets a strike-through grey name and a removed label in the phone
        // field; the call button is not changed in this branch.
        if (employee.is_removed) {
            // OR adds STRIKE_THRU_TEXT_FLAG and keeps the other paint flags; the else branch ANDs
            // with its inverse to clear just that bit.
            findViewById<TextView>(R.id.employee_name).paintFlags = findViewById<TextView>(R.id.employee_name).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            findViewById<TextView>(R.id.employee_name).setTextColor(resources.getColor(R.color.secondaryTextColor))
            findViewById<TextView>(R.id.email).text = getString(R.string.title_Removed_employee)
        } else {
            findViewById<TextView>(R.id.employee_name).paintFlags = findViewById<TextView>(R.id.employee_name).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            findViewById<TextView>(R.id.employee_name).setTextColor(resources.getColor(R.color.bornBlack))

            // With no phone the call button is hidden and the phone field text is not set here.
            if (employee.phone.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.callBtn).visibility = View.GONE
            } else {
                val phoneStr = employee.phone
                val phoneUtil = PhoneNumberUtil.createInstance(this)
                try {
                    // Parsed with the salon's country code as the default region, so a number
                    // without a country prefix can still parse. On NumberParseException the raw
                    // string is shown instead.
                    val phoneNumberProto = phoneUtil.parse(phoneStr, mSalon.country_code)
                    findViewById<TextView>(R.id.email).text = phoneUtil.formatNumberForMobileDialing(phoneNumberProto, mSalon.country_code, true).toString()
                } catch (e: NumberParseException) {
                    System.err.println("NumberParseException was thrown: $e")
                    findViewById<TextView>(R.id.email).text = employee.phone
                }
                // Dials whatever the phone field shows: the formatted number when parsing worked,
                // the raw one otherwise. ACTION_DIAL only opens the dialer with the number filled
                // in.
                findViewById<ImageView>(R.id.callBtn).setSafeOnClickListener {
                    askPermission(Manifest.permission.CALL_PHONE) { _ ->
                        val uri: Uri = Uri.parse("tel:" + findViewById<TextView>(R.id.email).text.toString())
                        val phoneIntent = Intent(Intent.ACTION_DIAL, uri)
                        startActivity(phoneIntent)
                    }.onDeclined { error ->
                        if (error.hasDenied()) {
                            showMessage(getString(R.string.permission_phone_call_req))
                        }
                        // When the permission is permanently denied, a bottom sheet sends the user
                        // to the settings page instead of asking again.
                        if (error.hasForeverDenied()) {
                            MaterialDialog(this@DesignerEventActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                                this@DesignerEventActivity.setTheme(R.style.AppTheme_Custom)
                                cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                                title(R.string.permission_req)
                                message(R.string.permission_phone_call_req)
                                positiveButton(R.string.btn_Open_setting) {
                                    error.goToSettings()
                                }
                                negativeButton(R.string.btn_Cancel) {
                                    showMessage(this@DesignerEventActivity.getString(R.string.permission_phone_call_req))
                                    it.dismiss()
                                }
                                lifecycleOwner(this@DesignerEventActivity)
                                show()
                            }
                        }
                    }
                }
            }
        }

        TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.employee_name))
        TextStyler(null, null, findViewById<TextView>(R.id.email))

    }

    /**
     * Runs the merge once both stages are in. CheckoutHelper groups the merged events and sales
     * for the designer plan into day models and flat items and returns them as a Pair of lists; a
     * false result leaves the list as it was.
     */
    private fun updateRecyclerViewWrapper() {
        LogUtils.logger.log("updateRecyclerViewWrapper : Start ")
        val helper = CheckoutHelper()
        helper.divideCheckoutItems(this, PlanType.DESIGNER, mMergedEventItems, mMergedSaleItems, null, null, object : CheckoutHelper.DivideCallback {
            override fun onDivideResult(result: Boolean, value: Any?) {
                if (result) {
                    LogUtils.logger.log("updateRecyclerViewWrapper : END Result : $result ")

                    @Suppress("UNCHECKED_CAST")
                    val dayModelsAndCheckoutItems = value as Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>>
                    // Both fields now refer to the helper's lists.
                    mDayModels = dayModelsAndCheckoutItems.first
                    mCheckoutItems = dayModelsAndCheckoutItems.second
                    updateRecyclerView(mDayModels, mCheckoutItems)
                } else {
                    LogUtils.logger.log("updateRecyclerViewWrapper : END FAIL Result : $result ")
                }
            }
        })
    }

    /**
     * doProhibit true asks for confirmation first. false applies the change directly.
     * mEmployee.is_removed is set only after the write succeeds.
     */
    private fun showProhibitDialog(doProhibit: Boolean) {
        LogUtils.logger.log("showProhibitDialog : ${mEmployee.name?.toString()}")
        if (doProhibit) {
            val stringBuilder = StringBuilder()
                    .append(getString(R.string.msg_Employee_has_appointment_left)).append(" ")
                    .append(getString(R.string.msg_Want_to_block_employee)).append(" ")
                    .append("(").append(getString(R.string.msg_Can_not_make_reservations_with_prohibited_designer)).append(")")
                    .toString()
            // mNumOfEventItems counts every event from the last load, so any event at all selects
            // the longer warning text.
            if (mNumOfEventItems > 0) {
                MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                    this@DesignerEventActivity.setTheme(R.style.AppTheme_Custom)
                    cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                    title(R.string.btn_Prohibit_reservation)
                    message(text = stringBuilder)
                    positiveButton(R.string.btn_Prohibit_reservation) {
                        updateUser(this@DesignerEventActivity.mEmployeeKey, this@DesignerEventActivity.mEmployee, doProhibit)
                    }
                    negativeButton(R.string.btn_Cancel) {
                        it.dismiss()
                    }
                    lifecycleOwner(this@DesignerEventActivity)
                    show()
                }

            } else {
                MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                    this@DesignerEventActivity.setTheme(R.style.AppTheme_Custom)
                    cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                    title(R.string.btn_Prohibit_reservation)
                    message(R.string.msg_Can_not_make_reservations_with_prohibited_designer)
                    positiveButton(R.string.btn_Prohibit_reservation) {
                        updateUser(this@DesignerEventActivity.mEmployeeKey, this@DesignerEventActivity.mEmployee, doProhibit)
                    }
                    negativeButton(R.string.btn_Cancel) {
                        it.dismiss()
                    }
                    lifecycleOwner(this@DesignerEventActivity)
                    show()
                }
            }
        } else {
            updateUser(mEmployeeKey, mEmployee, doProhibit)
        }
    }


    /**
     * Writes only the is_removed child through updateChildren, leaving the employee's other fields
     * untouched. Local state and the UI change only in the success callback.
     */
    private fun updateUser(userKey: String, employee: Employee, isRemoved: Boolean) {
        LogUtils.logger.log("updateUser : $mSalonKey : $userKey \n ${employee.toString()}")

        // The write goes to salon_employees/<salonKey>/<userKey>.
        val userRef = DataService().REF_ROOT!!.child("salon_employees").child(mSalonKey).child(userKey)

        val updateUser: MutableMap<String, Any> = HashMap()
        updateUser["is_removed"] = isRemoved

        userRef?.updateChildren(updateUser)?.addOnSuccessListener {
            employee.is_removed = isRemoved
            showMessage(getString(R.string.btn_Update_succeed))
            updateEmployeeView(employee)
            // invalidateOptionsMenu rebuilds the menu through onCreateOptionsMenu, which swaps the
            // prohibit and prohibit-cancel items to match the new flag.
            invalidateOptionsMenu()
        }?.addOnFailureListener { _: Exception ->
            showMessage(getString(R.string.btn_Update_failed))
        }

    }

    /**
     * A row with a real customer key opens the event popup centred on the tapped row. An empty or
     * temporary key treats the row as a free slot and starts creating an event for it.
     */
    override fun onEventClick(eventItemView: View, position: Int, customerKey: String, customerImage: ImageView, customer: Customer, event: Event, eventKey: String, isUploading: Boolean) {
        if (customerKey.isNotEmpty() && customerKey != "tempCustomerKey") {
            EventPopup(this, dialog, mGlideRequestManager)
                    .onEventClick(event
                            , null
                            , customer
                            , mSalon
                            , mEmployee
                            , false
                            , ViewUtils.getScreenBounds(eventItemView)
                            , ViewUtils.getScreenBounds(eventItemView).exactCenterX()
                            , ViewUtils.getScreenBounds(eventItemView).exactCenterY()
                            , null
                            , null
                            , eventItemView
                            , object : EventPopup.PopupCallback {
                                override fun onStateChanged(state: Boolean) {}

                                override fun onDismiss2() {}
                            }
                            , false)
        } else {
            createEvent(eventItemView, event)
        }
    }



    override fun onEventLongClick() {
    }

    /**
     * Opens the day detail for the tapped day with this employee. Its request code is not in
     * onActivityResult's reload list, so the return reloads through onResume.
     */
    override fun onDayClick(dayView: View, position: Int, dayModel: CheckoutDayModel) {
        CheckoutDayActivityArgs(mEmployee, dayModel, null, null, null, null)
                .startForResult(this, CheckoutSectionFragment.dayDetailRequestCodeCompanion)
    }


    /**
     * employee == null marks a customer-side sale; otherwise the sale detail is shown for the
     * passed employee without a customer.
     */
    override fun onSaleClick(saleItemView: View, position: Int, customerImage: ImageView, customer: Customer?, employee: Employee?, sale: Sale, checkout: Checkout?, isUploading: Boolean) {

        val customerKey: String? = customer?.key
        LogUtils.logger.log("CheckoutSectionFragment : onSaleItemClickedListener : $position -> ${customer?.name} : ${ViewUtils.formatDateTime(sale.sale_at)} :: ${sale.annotation}")

        if (employee == null) { // LOOK : CUSTOMER

            // With no usable customer and no real event key, the customer picker opens with
            // request 887 for the current mEvent.
            if (customerKey == "tempCustomerKey" || customerKey.isNullOrEmpty()) {
                if (mEventKey.isNullOrEmpty() || mEventKey == "tempEventKey") {
                    mEvent.key = mEventKey
                    CheckoutHelper().openSelectCustomer(saleItemView, 887, mEvent, mEventKey, this.mEmployee, this)
                    return
                }
            }
            // && binds tighter than ||, so this reads as (removed customer or no customer)
            // together with a non-empty event key.
            if (customerKey == "removedCustomer" && !mEventKey.isNullOrEmpty() || customerKey.isNullOrEmpty() && !mEventKey.isNullOrEmpty()) {
                CheckoutHelper().openSelectCustomer(saleItemView, 881, mEvent, mEventKey, this.mEmployee, this)
                return
            }
            val dialog = EventPopup(this, this.dialog, mGlideRequestManager)
            dialog.showSaleDetail(null
                    , customer
                    , sale
                    , mSalon
                    , mEmployee
                    , ViewUtils.getScreenBounds(saleItemView)
                    , ViewUtils.getScreenBounds(saleItemView).exactCenterX()
                    , ViewUtils.getScreenBounds(saleItemView).exactCenterY()
                    , null
                    , null
                    , saleItemView
                    , object : EventPopup.PopupCallback {
                        override fun onStateChanged(state: Boolean) {}

                        override fun onDismiss2() {
                            saleItemView.isSelected = false
                        }
                    }
                    , false)

            // The row stays selected while the popup is open; onDismiss2 clears it.
            saleItemView.isSelected = true


        } else { // LOOK : EMPLOYEE sale page

            val dialog = EventPopup(this, this.dialog, mGlideRequestManager)
            dialog.showSaleDetail(null
                    , null
                    , sale
                    , mSalon
                    , employee
                    , ViewUtils.getScreenBounds(saleItemView)
                    , ViewUtils.getScreenBounds(saleItemView).exactCenterX()
                    , ViewUtils.getScreenBounds(saleItemView).exactCenterY()
                    , null
                    , null
                    , saleItemView
                    , object : EventPopup.PopupCallback {
                        override fun onStateChanged(state: Boolean) {}

                        override fun onDismiss2() {
                            saleItemView.isSelected = false
                        }
                    }
                    , false)

            saleItemView.isSelected = true
        }
    }


    /**
     * Gate between the two load stages. Example: with mSaleCount 2, the second checkout callback
     * makes the size 2, 2 == 2 holds, and getEmployeeEventData runs.
     */
    private fun checkSaleLoadStatus() {
        LogUtils.logger.log("getSaleData() : checkIfLoadSaleDone() : " + mMergedSaleItems.size + " / " + mSaleCount)

        if (mMergedSaleItems.size == mSaleCount) {
            LogUtils.logger.log("GetSaleData() : ALL DONE " + mMergedSaleItems.size + " / " + mSaleCount)
            getEmployeeEventData(mEmployeeKey, null)
        }
    }

    /**
     * Applies the merged rows on the UI thread and clears mNetworkInUse there, so the next events
     * snapshot is accepted only after the list has been updated.
     */
    private fun updateRecyclerView(inputDayModelList: ArrayList<CheckoutDayModel>, flattedItems: ArrayList<CheckoutItem>) {
        LogUtils.logger.log("updateRecyclerView() : START : inputDayModelList : " + inputDayModelList.size + " \t flattedItems : " + flattedItems.size + " ")

        // A removed employee's list is shown expanded.
        if (mEmployee.is_removed) mAdapter!!.expanded = true
        Thread {
            runOnUiThread {
                mNetworkInUse = false

                if (findViewById<ConstraintLayout>(R.id.loaderLayout).visibility == View.VISIBLE && findViewById<ConstraintLayout>(R.id.loaderLayout) != null)
                    hideLoader(findViewById<ConstraintLayout>(R.id.loaderLayout))

                mAdapter!!.setItems(flattedItems)
                mAdapter?.notifyDataSetChanged()
            }
        }.start()

        LogUtils.logger.log("updateRecyclerView() : END ")
    }

    fun hideLoader(view: View) {
        view.visibility = View.GONE
        LogUtils.logger.log("DesignerEventActivity : hideLoader() ")
    }

    fun showLoader(view: View) {
        LogUtils.logger.log("DeisignerEventActivity : showLoader ")
        view.visibility = View.VISIBLE
    }

    /**
     * Picks one action per tap, in this order: enter a customer first, show the receipt, do
     * nothing, or open a new checkout.
     */
    override fun onCheckoutClick(view: View, position: Int, checkout: Checkout?, event: Event?, sale: Sale?) {
        // Case A: an event with a key but a removed or missing customer needs a customer before
        // checkout, so the picker opens with request 881. When event is null the key test fails
        // and this branch is skipped.
        if (event?.customer_key == "removedCustomer" && !event?.key.isNullOrEmpty() || (event?.customer_key.isNullOrEmpty() && !event?.key.isNullOrEmpty())) {
            LogUtils.logger.log("CheckoutSectionFragment : onCheckoutClickedListener -> CASE A : enter a client first")
            val message = getString(R.string.msg_Enter_customer_first)
            ViewUtils.showToastMessage(message, this)
            CustomerSelectActivityArgs(881, mEmployee, null, event, null, null)
                    .startForResult(this, 881)
            return
        }
        // Case C: a loaded checkout opens its receipt, for events and sales alike.
        if (checkout != null) {
            LogUtils.logger.log("CheckoutSectionFragment : onCheckoutClickedListener -> CASE C : Receipt")
            ReceiptArgs(event, sale, checkout, mEmployee, App.urlString)
                    .startForResult(this, CheckoutSectionFragment.receiptRequestCodeCompanion)
            return
        }
        // An event that names a checkout which was not loaded gets no action.
        if (event?.checkout_key != "" && event?.checkout_key != null) {
            return
        }
        //if event has no checkout object yet.
        LogUtils.logger.log("CheckoutSectionFragment : onCheckoutClickedListener -> CASE B : checkoutEdit")
        // Case B: an event with no checkout key opens the checkout editor; a null event with no
        // checkout does nothing.
        if (event != null) {
            CheckoutEditArgs(event, mEmployee).startForResult(this, CheckoutSectionFragment.checkoutEditRequestCodeCompanion)
        }
    }

    /**
     * Only RESULT_OK results are handled here; cancelled screens rely on onResume's reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // These results come back from screens that change sales, events or checkouts, so the
            // whole list is reloaded.
            if (requestCode == 881
                    || requestCode == CheckoutSectionFragment.receiptRequestCodeCompanion
                    || requestCode == CheckoutSectionFragment.customerDetailRequestCodeCompanion
                    || requestCode == CheckoutSectionFragment.checkoutEditRequestCodeCompanion
                    || requestCode == CheckoutSectionFragment.saleUploaderRequestCodeCompanion
                    || requestCode == CheckoutSectionFragment.eventDetailRequestCodeCompanion) {
                getSaleData(mEmployeeKey)
            } else if (requestCode == CustomerEventsActivity.REQUEST_CODE_CUSTOMER_EDIT) {
                if (data != null) {
                    // The edit screen returns the updated employee as a serializable extra. It
                    // replaces the local copy and redraws the header, but the menu is not rebuilt
                    // here.
                    mEmployee = data.getSerializableExtra("RESULT_CUSTOMER_EDIT_OK") as Employee
                    updateEmployeeView(mEmployee)
                }
            } else if (requestCode == 112) {
                if (data != null && data.hasExtra("MEMO_KEY") && data.hasExtra("EVENT_MODEL") && data.hasExtra("EVENT_KEY")) {
                    val memoKey = data.getStringExtra("MEMO_KEY")
                    val event = data.getSerializableExtra("EVENT_MODEL") as Event
                    val eventKey = data.getStringExtra("EVENT_KEY")
                }
            } else if (requestCode == CheckoutSectionFragment.memoRequestCodeCompanion) {
                if (data == null || data.hasExtra("MEMO_UPLOADING_EVENT_KEY") == false) return

                val key = data.getSerializableExtra("MEMO_UPLOADING_EVENT_KEY") as String

                // Finds the row by stable id, matched against the uploading event key's hashCode
                // as a Long; the result is cast to BodyViewHolder.
                val viewHolder = findViewById<RecyclerView>(R.id.eventList).findViewHolderForItemId(key.hashCode().toLong())

                mAdapter?.updateUploadingState(viewHolder as CheckoutSectionAdapter.BodyViewHolder)
            } else if (requestCode == CheckoutSectionFragment.eventDetailRequestCodeCompanion) {
                LogUtils.logger.log("CalendarFragment : After POPUP_EVENT_DETAIL")
                if (data != null && data.hasExtra("EVENT_KEY") && data.hasExtra("EVENT_MODEL")) {
                    val receivedEvent = data.getSerializableExtra("EVENT_MODEL") as Event
                    val eventKey = data.getSerializableExtra("EVENT_KEY") as String
                    LogUtils.logger.log("CalendarFragment : After VIEW_EVENT_DETAIL : INTENT_EVENT_KEY : $eventKey")
                }
            }
        }
    }

    /**
     * Fills in the booking fields for a free slot and opens the customer picker with request 887,
     * passing the slot's on-screen centre.
     */
    private fun createEvent(customerView: View, newEvent: Event
    ) {
        LogUtils.logger.log("DesignerEventActivity : createEvent() : newEvent.begin_at :" + ViewUtils.formatDateTimeDashed(newEvent.begin_at))
        newEvent.booked_by_customer = false
        newEvent.salon_key = mSalonKey
        newEvent.employee_key = mEmployeeKey

        val location = IntArray(2)
        customerView.getLocationOnScreen(location)
        val cx = location[0]
        val cy = location[1]
        val transitionName = "transition"
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, customerView, transitionName)

        // Example: a view at (100, 400) that is 300 by 120 gives the centre (250, 460).
        val centerX =  cx.plus(customerView.getWidth().div(2))
        val centerY =  cy.plus(customerView.getHeight().div(2))
        val centerXY = Pair(centerX, centerY)
        LogUtils.logger.log("createEvent : ${mSalon.name} : ${mEmployee.name} (x,y): $centerX, $centerY ")

        CustomerSelectActivityArgs(887, mEmployee, null, newEvent, null, centerXY)
                .startForResult(this, 887)
    }

    /**
     * Inflated fresh from XML each time, then trimmed. No phone drops the call item, the logged-in
     * employee cannot prohibit themselves, and only one of prohibit or prohibit-cancel remains,
     * depending on is_removed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menu.clear()
        menuInflater.inflate(R.menu.menu_employee_detail, menu)
        if (mEmployee.phone.isNullOrEmpty()) {
            val menuCustomerCall = menu.findItem(R.id.action_customer_call)
            menu.removeItem(menuCustomerCall.itemId)
        }
        if (mEmployeeKey == App.loggedEmployeePair.key) {
            val menuItemProhibit = menu.findItem(R.id.action_customer_prohibit)
            menu.removeItem(menuItemProhibit.itemId)
        }
        if (mEmployee.is_removed) {
            val menuItemProhibit = menu.findItem(R.id.action_customer_prohibit)
            menuItemProhibit?.let { menu.removeItem(it.itemId) }
        } else {
            val menuItemProhibitCancel = menu.findItem(R.id.action_customer_prohibit_cancel)
            menu.removeItem(menuItemProhibitCancel.itemId)
        }
        return true
    }

    /**
     * Only the call action reports the event as consumed here; the other actions fall through to
     * super after running.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_customer_call -> {
                // The call item exists only when a phone is set, as onCreateOptionsMenu removes it
                // otherwise.
                if (mEmployee.phone != "") {
                    val uri: Uri = Uri.parse("tel:" + mEmployee.phone)
                    startActivity(Intent(Intent.ACTION_DIAL, uri))
                } else {
                    showMessage(getString(R.string.desc_customer_No_phone))
                }
                return true
            }
            R.id.action_customer_edit -> openCustomerEdit()
            R.id.action_customer_prohibit -> {
                showProhibitDialog(true)
            }
            R.id.action_customer_prohibit_cancel -> {
                showProhibitDialog(false)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
