/*
 * Shows one salon customer's profile, stored assets and history of reservations and sales, and
 * keeps them in step with the Firebase database. Loading runs as a chain: the customer record,
 * then prepaid passes, then tickets, then sales, then reservations with each one's checkout. Each
 * stage calls detachListeners before attaching its own listener, so of the tracked listeners only
 * the newest stage's keeps listening. CheckoutHelper merges the reservation and sale items into
 * day groups for CheckoutSectionAdapter, while prepaid, ticket and fund entries feed the
 * horizontal CustomerAssetAdapter. On tablets a Palette taken from the profile image recolours the
 * header, toolbar and lists, and the pull-back gesture or the back button closes the screen with
 * the shared element transition. Editing, removing and restoring the customer go through other
 * screens or direct database writes, and their results reload the chain.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.transition.Transition
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.ViewCompat
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutItem
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerAssetViewModel
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Memo
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.Sale
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.CheckoutSectionAdapter
import com.lorbefen.android.ui.adapter.CustomerAssetAdapter
import com.lorbefen.android.ui.customerdetail.CustomerCreateActivity
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.utils.AssetDetailArgs
import com.lorbefen.android.utils.AssetType
import com.lorbefen.android.utils.BackgroundTinter
import com.lorbefen.android.utils.CheckoutEditArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.PlanType
import com.lorbefen.android.utils.CustomerCreateArgs
import com.lorbefen.android.utils.CustomerEventsArgs
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.DateFormatter
import com.lorbefen.android.utils.DateUtils
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.utils.FeatureFlag
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.OrientationAwareRecyclerView
import com.lorbefen.android.utils.ReceiptArgs
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.SelectServiceArgs
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.TicketListMode
import com.lorbefen.android.utils.TicketPrepaidListActivityArgs
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.lorbefen.android.progressbarControl.CircleProgressBar
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import com.github.florent37.kotlin.pleaseanimate.please
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.skydoves.transformationlayout.onTransformationStartContainer
import kotlinx.android.synthetic.main.activity_customer_events.*
import ooo.oxo.library.widget.PullBackLayout
import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import org.joda.time.DateTime

/**
 * Implements the click callbacks of both list adapters and the PullBackLayout callback, so taps in
 * the lists and the pull gesture report straight to this activity, which owns every listener, list
 * and view state on the screen.
 */
class CustomerEventsActivity : BaseActivity(),
    CheckoutSectionAdapter.OnCheckoutClickListener,
    CustomerAssetAdapter.OnItemClickListener,
    PullBackLayout.Callback
{

    // Request codes for screens started for a result. The later names are aliases with the same
    // values: createRequestCode is 665 like CREATE_CUSTOMER_REQUEST_CODE, requestCode is 669 like
    // REQ_LOAD, and both edit names are 666 like REQ_CUSTOMER_EDIT.
    companion object{
        val REQ_CUSTOMER_EDIT = 666
        val REQ_CUSTOMER_PROFILE = 667
        val REQ_CHECKOUT      = 668
        val REQ_LOAD          = 669
        val REQ_FINISH        = 670
        val CREATE_CUSTOMER_REQUEST_CODE = 665
        val createRequestCode = CREATE_CUSTOMER_REQUEST_CODE
        val requestCode = REQ_LOAD
        val REQUEST_CODE_CUSTOMER_EDIT = REQ_CUSTOMER_EDIT
        val customerEditRequestCode = REQ_CUSTOMER_EDIT
    }

    // Request codes matched in onActivityResult together with 881; a RESULT_OK under any of them
    // restarts the load chain from the prepaid stage.
    private val resultCodeSaleCheckout: Int = 222
    private val resultCodeEventEdit: Int = 444

    // Number of sale children in the latest sales snapshot that parsed; checkIfLoadSaleDone
    // compares the merged sale list against it before the reservation stage starts.
    var saleCount = 0
    var checkoutRequestCount = 0
        private set
    // First visible asset position, recorded when the user starts dragging the horizontal asset
    // list.
    var sectionIndex = 0
    // Child count of the latest reservation snapshot. addMergedEventItem compares the merged list
    // against it to know when every reservation is in, and showProhibitDialog uses it to pick the
    // warning shown before a removal.
    var eventTotal = 0

    lateinit var mGlideRequestManager: RequestManager
    lateinit var dialog: View

    // Palette colours, set only by applyPalette on tablets. Until then they are 0, a fully
    // transparent colour, which updateBackgroundGradient then uses as its end colour.
    private var darkColor : Int = 0
    private var backgroundColor : Int = 0
    private var accentColor : Int = 0
    private var toolbarColor : Int = 0
    private var iconColor : Int = 0
    var palette : Palette? = null

    // Figures for the tablet statistics panel: eventCount and totalPrice are filled while
    // reservations load, and dayCount is the span between the first and last reservation, computed
    // in updateRecyclerView from beginDate and endDate.
    private var eventCount = 0
    private var dayCount = 0
    private var totalPrice: Double = 0.0
    private var beginDate: Calendar? = null
    private var endDate: Calendar? = null

    private var adapter: CustomerAssetAdapter? = null
    var checkoutAdapter: CheckoutSectionAdapter? = null

    private var listView: OrientationAwareRecyclerView? = null
    var recyclerView: RecyclerView? = null
        private set
    var imageBitmap : Bitmap? = null
    private var pullAnimation: PleaseAnim? = null

    // Each database reference or query is kept next to its listener so detachListeners can remove
    // exactly that pair; a null on either side skips the removal.
    private var prepaidRef: DatabaseReference? = null
    private var prepaidListener: ValueEventListener? = null
    private var ticketRef: DatabaseReference? = null
    private var ticketListener: ValueEventListener? = null
    private var customerRef: DatabaseReference? = null
    private var customerListener: ValueEventListener? = null
    private var customerEventsRef: DatabaseReference? = null
    private var customerEventsQuery: Query? = null
    private var customerEventsListener: ValueEventListener? = null
    private var salesQuery: Query? = null
    private var customerSalesListener: ValueEventListener? = null
    // Reassigned for every reservation that has a checkout. The reads started through it are
    // single-value reads, which remove themselves after one delivery, so detachListeners does not
    // track them.
    var eventCheckoutRef: DatabaseReference? = null
    // isEventsLoaded is set by the first reservation snapshot and hasPaused by onPause; onResume
    // reloads only when one of them is true, so the first resume right after onCreate does not
    // start a second load.
    var isEventsLoaded = false
    private var hasPaused = false

    // The same list object is handed to CustomerAssetAdapter in onCreate. getPrepaids clears it,
    // getTickets appends to it, and updateAssets adds the fund entry and reverses it before the
    // adapter refreshes.
    var assetItems : ArrayList<CustomerAssetViewModel>  = ArrayList()
        private set
    private var eventItems : ArrayList<Event>  = ArrayList()
    private var memoKeys   : ArrayList<String> = ArrayList()
    private var currentEvent = Event()
    var customer: Customer = Customer()
    var customerKey: String = ""
        private set
    var employee: Employee = Employee()
        private set
    var employeeKey: String = ""
        private set
    private var salon: Salon = Salon()
    private var salonKey: String = ""
    private var customerList : ArrayList<Customer>  = ArrayList()
    private var customerKeys : ArrayList<String>    = ArrayList()
    private var checkoutList : ArrayList<Checkout>   = ArrayList()
    private var checkoutKeys : ArrayList<String>     = ArrayList()
    private var memoList     : ArrayList<Memo>       = ArrayList()
    private var memoKeyList  : ArrayList<String>     = ArrayList()
    // Inputs and outputs of the merge step. The sale and reservation listeners fill the two merged
    // lists, and mergeCheckoutItems replaces dayModels and checkoutItems with CheckoutHelper's
    // grouped result.
    private var dayModels  : ArrayList<CheckoutDayModel> = ArrayList()
    private var mergedEventItems : ArrayList<CheckoutMergedEventItem> = ArrayList()
    private var mergedSaleItems  : ArrayList<CheckoutMergedSaleItem>  = ArrayList()
    var checkoutItems : ArrayList<CheckoutItem> = ArrayList()
    private var sharedElementName = ""
    // Parsed from the starting intent on first use; onCreate reads the customer from it.
    private val args: CustomerEventsArgs by lazy { CustomerEventsArgs.fromIntent(intent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and before any content is set, so the transition set up for
        // this window is in place when the layout is created.
        onTransformationStartContainer()
        super.onCreate(savedInstanceState)
        // Tablets get a separate layout. Later code checks isTablet again before it touches the
        // statistics panel, the header image or the palette colours.
        setContentView(if (SalonMainActivity.isTablet(this)) R.layout.activity_customer_events_full
            else R.layout.activity_customer_events)

        ViewUtils.setLayoutNoLimits(window)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A caller without a shared element (the customer list, 879) passes no name; the
            // profile view still needs one for the edit screen's transition.
            sharedElementName = intent.getStringExtra("INTENT_SHARED_ELEMENT_NAME") ?: "customer_image"
            profile_image.transitionName = sharedElementName
        }

        // Glide is bound to the application context, so image loads started here are not tied to
        // this activity's lifecycle.
        mGlideRequestManager = Glide.with(applicationContext)
        val layoutInflater = LayoutInflater.from(this)
        // The popup view is inflated once and reused by every EventPopup. Its context is this
        // activity, which showEditScreen relies on when it casts that context to Activity.
        this.dialog = layoutInflater.inflate(R.layout.popup_event_detail, null)

        DataService()
        back_container.setSafeOnClickListener {
            supportFinishAfterTransition()
        }

        // Without a customer in the arguments, the screen works with an empty Customer and an
        // empty key.
        customer = args.customer ?: Customer()
        customerKey = customer.key ?: ""

        LogUtils.d("CustomerEventActivity : ${customer.name} -> $customerKey")

        salonKey = App.salonData.key
        employee = App.employeeData.employee
        employeeKey = App.employeeData.key

        setSupportActionBar(toolbar_customer_event)
        collapsing_toolbar.title = ""
        app_bar_layout.isNestedScrollingEnabled = false
        TextStyler(null, null, dateText)

        // applyCustomerUi sets the button's visibility. Here the ticket and prepaid feature flag
        // decides whether a tap opens the asset options or shows the access-denied message.
        add_asset_bt.setSafeOnClickListener { v ->
            if (CheckoutHelper().isFeatureEnabled(FeatureFlag.ticket_and_prepaid)) {
                showAssetOptionsDialog()
            } else {
                ViewUtils.showAccessDenied(v, activity = this)
            }
        }

        // Stable ids are set before the adapter is attached, because RecyclerView does not allow
        // changing them once an adapter has observers.
        adapter = CustomerAssetAdapter(assetItems, this, this)
        adapter!!.setHasStableIds(true)
        listView = sale_list as OrientationAwareRecyclerView
        recyclerView = event_list
        listView?.apply {
            layoutManager = LinearLayoutManager(
                this@CustomerEventsActivity,
                LinearLayoutManager.HORIZONTAL,
                false)
            adapter       = this@CustomerEventsActivity.adapter
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }

        listView?.addOnScrollListener(object: RecyclerView.OnScrollListener(){

            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                super.onScrollStateChanged(rv, newState)
                // State 1 is RecyclerView's dragging state. When a drag begins, the first visible
                // position is recorded, and -1, which means nothing is laid out, is ignored.
                if (newState == 1) {
                    val manager = rv.layoutManager as? LinearLayoutManager
                    if (manager != null) {
                        val visiblePosition = manager.findFirstVisibleItemPosition()
                        if (visiblePosition != -1 && visiblePosition != sectionIndex) {
                            sectionIndex = visiblePosition
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // Only tablets pass the palette field to the adapter; the phone branch passes null, and
        // applyPalette later pushes a palette through setPalette on tablets.
        checkoutAdapter = if (SalonMainActivity.isTablet(this)) {
            CheckoutSectionAdapter(this,
                this@CustomerEventsActivity,
                PlanType.CUSTOMER,
                dayModels,
                checkoutItems,
                this@CustomerEventsActivity,
                salon,
                mGlideRequestManager, palette)
        } else {
            CheckoutSectionAdapter(this,
                this@CustomerEventsActivity,
                PlanType.CUSTOMER,
                dayModels,
                checkoutItems,
                this@CustomerEventsActivity,
                salon,
                mGlideRequestManager, null)
        }
        // setHasStableIds throws once the adapter has registered observers, so it is called only
        // while nothing is attached yet.
        if (!checkoutAdapter!!.hasObservers()) {
            checkoutAdapter!!.setHasStableIds(true)
        }

        recyclerView?.apply {
            adapter = checkoutAdapter
            layoutManager = WrapContentLinearLayoutManager(
                this@CustomerEventsActivity,
                RecyclerView.VERTICAL,
                false)
            // Up to 100 off-screen rows are kept before they are recycled, so scrolling back to
            // them does not rebind them.
            setItemViewCacheSize(100)
        }
        recyclerView?.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            // Only logs when the list sits at its top or can no longer scroll down. Both checks
            // use the activity's recyclerView field, not the callback argument.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int){
                super.onScrollStateChanged(recyclerView, newState)
                val listGroup = this@CustomerEventsActivity.recyclerView
                if (listGroup != null && !listGroup.canScrollVertically(-1)) {
                    LogUtils.d("TOP OF LIST")
                } else {
                    val endGroup = this@CustomerEventsActivity.recyclerView
                    if (endGroup == null || endGroup.canScrollVertically(1)) {
                        return
                    }
                    LogUtils.d("END OF LIST")
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int){
            }
        })
        toolBar_title.text = customer.name
        // Read here, but used only in the branch that waits for the enter transition to end.
        val sharedElementEnterTransition = window.sharedElementEnterTransition

        // On API 26 and later, customer data is loaded only after the shared element enter
        // transition ends, so the list does not redraw during the animation. A caller without a
        // shared element (879) starts no such transition, so the data loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent.getStringExtra("INTENT_SHARED_ELEMENT_NAME") != null) {
            sharedElementEnterTransition.addListener(object: Transition.TransitionListener{
                override fun onTransitionStart(transition: Transition) {}
                override fun onTransitionCancel(transition: Transition) {}
                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionResume(transition: Transition) {}
                override fun onTransitionEnd(transition: Transition) {
                    applyCustomerUi(customer)
                    getCustomerData(customerKey)
                }
            })
        } else {
            getCustomerData(customerKey)
            if (SalonMainActivity.isTablet(this)) {
                stat_money_title.text = getString(R.string.desc_Average) + " " + getString(R.string.receipt_factor_item)
                stat_visit_title.text = getString(R.string.desc_Average_visit_cycle)
                TextStyler(null, null, stat_money_title)
                TextStyler(null, null, stat_visit_title)

                // With a bitmap passed by the caller and a full image URL on the customer, the
                // tablet header is coloured from that bitmap before any network image arrives.
                if (intent.getByteArrayExtra("INTENT_IMAGE_BITMAP") != null && customer.image_url != null) {
                    val imageUrl = customer.image_url!!
                    if (imageUrl.full != "") {
                        LogUtils.d("CustomerEventsActivity : onCreate() : profile_image has bitmap ")
                        val byteArray = intent.getByteArrayExtra("INTENT_IMAGE_BITMAP")
                        // The passed bitmap is shown at once and shrunk to 100 by 100, which is
                        // 10,000 pixels, before Palette runs, so generation has few pixels to
                        // scan. Generation is asynchronous, and its callback finishes the header
                        // setup.
                        val bitmap    = BitmapFactory.decodeByteArray(byteArray, 0, byteArray?.size!!)
                        profile_image.setImageBitmap(bitmap)
                        val croppedBitmap   = ViewUtils.resizeBitmap(bitmap, 100, 100)!!
                        Palette.Builder(croppedBitmap).generate { generated ->
                            if (generated != null) {
                                palette = generated
                                applyPalette(generated)
                                checkoutAdapter?.setPalette(generated)
                                updateBackgroundGradient()
                            }
                            applyCustomerUi(customer)
                            loadCustomerBackground(customer)
                            // Each tablet path ends by starting the postponed enter transition, so
                            // the shared element animation is released whether or not a palette
                            // was produced.
                            supportStartPostponedEnterTransition()
                        }
                    } else {
                        applyCustomerUi(customer)
                        supportStartPostponedEnterTransition()
                    }
                } else {
                    applyCustomerUi(customer)
                    supportStartPostponedEnterTransition()
                }
            } else {
                // On phones applyCustomerUi itself starts the postponed transition, in both its
                // thumbnail and no-thumbnail branches.
                applyCustomerUi(customer)
                getCustomerData(customerKey)
            }
        }
        // The collapse animations are attached once, after the layout views exist.
        setupAnimations()
        eventItems.clear()
        memoKeys.clear()
        customerList.clear()
        customerKeys.clear()
        checkoutList.clear()
        checkoutKeys.clear()
        memoList.clear()
        memoKeyList.clear()
        for(event in eventItems){
            checkoutList.add(Checkout())
            checkoutKeys.add(event.checkout_key!!)
            memoList.add(Memo())
            memoKeyList.add(event.memo_key!!)
        }
        LogUtils.d("CustomerEventsActivity : ${eventItems.size}\t ${customerList.size}\t ${checkoutList.size}\t ${memoList.size}")

        // Every header part that shows the customer's name, note or picture opens the edit screen.
        toolBar_title.setSafeOnClickListener { showEditScreen() }
        toolBar_memo.setSafeOnClickListener { showEditScreen() }
        customer_name_layout.setSafeOnClickListener { showEditScreen() }
        memo_layout.setSafeOnClickListener { showEditScreen() }
        profile_image.setSafeOnClickListener { showEditScreen() }

        // The pull-back layout reports pull start, progress, cancel and completion to the
        // PullBackLayout callbacks of this class.
        pullBackLayout.setCallback(this)
    }

    // Opens CustomerCreateActivity in edit mode with profile_image as the shared element. It
    // passes the current picture, the status bar colour and the transition name, and the edited
    // customer comes back under REQ_CUSTOMER_PROFILE. The drawable is turned into a bitmap and
    // PNG-compressed; PNG is lossless, so the quality value 100 has no effect on the bytes. If the
    // options bundle is null, nothing is started.
    private fun showEditScreen(){
        imageBitmap = profile_image.drawable.toBitmap()
        val stream = ByteArrayOutputStream()
        imageBitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray = stream.toByteArray()
        val statusBarColor = window.statusBarColor
        val sharedElement = androidx.core.util.Pair.create<View, String>(
            profile_image as View, ViewCompat.getTransitionName(profile_image))
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(dialog.context as Activity, sharedElement)
        val bundle = options.toBundle()
        if (bundle != null) {
            val args = CustomerCreateArgs(
                CustomerCreateActivity.MODE_EDIT,
                customer,
                null,
                statusBarColor,
                byteArray,
                ViewCompat.getTransitionName(profile_image)!!
            )
            args.startForResult(this, REQ_CUSTOMER_PROFILE, bundle)
        }
    }

    // Shows or hides the date header and the asset list together; onResume decides which.
    private fun showDateContainer(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        dateContainer.visibility = visibility
        sale_list.visibility = visibility
    }

    /**
     * Removing a customer with reservations warns about them first; restoring one updates directly.
     */
    private fun showProhibitDialog(isProhibit: Boolean) {
        // Removing picks its warning from eventTotal: any counted reservation adds the reservation
        // notice to the message. eventTotal is still 0 if no reservation snapshot has arrived yet,
        // which picks the plain message.
        if (isProhibit) {
            if (eventTotal > 0) {
                val message = getString(R.string.msg_Reservation_already_exists_with_this_customer_remove) +
                    " (" + getString(R.string.msg_Removed_customers_can_not_make_reservations) + ")"
                val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
                setTheme(R.style.AppTheme_Custom)
                dialog.cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                dialog.title(R.string.btn_Remove_customer)
                dialog.message(text = message)
                dialog.positiveButton(R.string.btn_Remove_customer) {
                    // This branch also marks the in-memory customer as removed. The database write
                    // in updateUser sets only the is_removed child either way.
                    val customer = this.customer
                    customer.is_removed = isProhibit
                    LogUtils.d("showProhibitDialog : " + customer.toString())
                    updateUser(customerKey, this.customer, isProhibit)
                }
                dialog.negativeButton(R.string.btn_Cancel) { it.dismiss() }
                dialog.lifecycleOwner(this)
                dialog.show()
                dialog.show()
            } else {
                val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
                setTheme(R.style.AppTheme_Custom)
                dialog.cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                dialog.title(R.string.btn_Remove_customer)
                dialog.message(R.string.desc_Removed_customer_no_book)
                dialog.positiveButton(R.string.btn_Remove_customer) {
                    updateUser(customerKey, customer, isProhibit)
                }
                dialog.negativeButton(R.string.btn_Cancel) { it.dismiss() }
                dialog.lifecycleOwner(this)
                dialog.show()
                dialog.show()
            }
        } else {
            // Restoring needs no confirmation and writes is_removed as false at once.
            updateUser(customerKey, customer, isProhibit)
        }
    }

    private fun showToast(message: String) {
        toast(message)
    }

    // Pushes the merged rows into the checkout list and, on tablets, fills the statistics panel.
    // The new thread only posts the work to the UI thread, so the END log can print before the
    // list has changed.
    private fun updateRecyclerView(dayModelList: ArrayList<CheckoutDayModel>?, flattedItems: ArrayList<CheckoutItem>) {
        LogUtils.d("updateRecyclerView() : START : inputDayModelList: ${dayModelList!!.size} \t flattedItems: ${flattedItems.size}")
        Thread {
            runOnUiThread {
                // An empty row list shows the no-checkout message instead of a blank list.
                if (flattedItems.size == 0) {
                    noCheckout.visibility = View.VISIBLE
                } else {
                    noCheckout.visibility = View.GONE
                }
                // setItems replaces the adapter's rows, and the full refresh then redraws every
                // visible row.
                checkoutAdapter!!.setItems(flattedItems)
                checkoutAdapter?.notifyDataSetChanged()

                // The first event gives the begin date, the last one the end date
                if (dayModelList != null) {
                    for ((dayIndex, model) in dayModelList.withIndex()) {
                        val eventItemInDayList = model?.eventItemInDayList ?: continue
                        for ((eventIndex, item) in eventItemInDayList.withIndex()) {
                            if (eventIndex == 0 && dayIndex == 0) {
                                beginDate = DateUtils().toCalendar(item.event.second.begin_at)
                            }
                            endDate = DateUtils().toCalendar(item.event.second.begin_at)
                        }
                    }
                }
                // days stays 0 unless both dates are known. With beginDate on one day and endDate
                // ninety days later, daysBetween gives 90.
                var days = 0
                val firstDate = beginDate
                if (firstDate != null) {
                    val lastDate = endDate
                    val between = if (lastDate != null) DateUtils().daysBetween(DateTime(firstDate), DateTime(lastDate)) else null
                    if (between != null) {
                        days = between
                    }
                }
                dayCount = days

                if (SalonMainActivity.isTablet(this)) {
                    val averageDays: Int
                    val averagePrice: Double
                    // With no reservations the totals are shown as they are, which also keeps the
                    // integer division from dividing by zero. Example: a dayCount of 90 and an
                    // eventCount of 4 give 22 days per visit, since the remainder is dropped, and
                    // a totalPrice of 200.0 gives 50.0 per visit.
                    if (eventCount == 0) {
                        averageDays = dayCount
                        averagePrice = totalPrice
                    } else {
                        averageDays = dayCount / eventCount
                        averagePrice = totalPrice / eventCount
                    }
                    stat_money_Price.setText(ViewUtils.formatPrice(averagePrice))
                    stat_money_total.text = getString(R.string.title_Total) + " " +
                        ViewUtils.formatPrice(totalPrice) + " (" + eventCount + " " +
                        getString(R.string.title_Event) + ")"
                    stat_visit_duration.setText("$averageDays " + getString(R.string.date_symbol_day))
                    stat_visit_duration_total.text = getString(R.string.title_Total) + " " + eventCount + " " +
                        getString(R.string.title_Event) + " / " + dayCount + " " +
                        getString(R.string.date_symbol_days)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stat_money_Price.typeface = resources.getFont(R.font.quicksand_bold)
                        stat_visit_duration.typeface = resources.getFont(R.font.quicksand_bold)
                    }
                }
                // The main loader is hidden only after the rows and statistics are in place.
                hideLoader(loaderLayout)
            }
        }.start()
        LogUtils.d("updateRecyclerView() : END ")
    }

    // Groups the merged reservations and sales by day through CheckoutHelper, then refreshes the
    // list and the booking link. If grouping fails, the previous dayModels and checkoutItems are
    // shown again, so the list is still refreshed and the loader hidden. It runs when the
    // reservation stage ends, including when the reservation snapshot is empty or the read is
    // cancelled.
    private fun mergeCheckoutItems() {
        CheckoutHelper().divideCheckoutItems(this, PlanType.CUSTOMER, mergedEventItems, mergedSaleItems, null, null,
            object : CheckoutHelper.DivideCallback {
                override fun onDivideResult(isSuccess: Boolean, result: Any?) {
                    if (isSuccess) {
                        @Suppress("UNCHECKED_CAST")
                        val merged = result as Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>>
                        dayModels = merged.first
                        checkoutItems = merged.second
                    }
                    updateRecyclerView(dayModels, checkoutItems)
                    updateRevisitLink()
                }
            })
    }

    // Paints both header image views with a vertical gradient from scrollEdgeStartColor at the top
    // to backgroundColor at the bottom. The lists and containers are filled with backgroundColor,
    // so they carry on from the gradient's end. The shader factory builds the gradient from the
    // height it gets on each resize, so the gradient spans the drawable at any size. One drawable
    // instance is shared by both header views.
    fun updateBackgroundGradient() {
        val startColor = resources.getColor(R.color.scrollEdgeStartColor)
        val endColor = backgroundColor
        val shaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                return LinearGradient(0f, 0f, 0f, height.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
            }
        }
        val drawable = PaintDrawable()
        drawable.shape = RectShape()
        drawable.shaderFactory = shaderFactory
        imageViewplacesOverlay.setBackgroundDrawable(drawable)
        imageViewplaces.setBackgroundDrawable(drawable)
        listView?.setBackgroundColor(endColor)
        event_list?.setBackgroundColor(endColor)
        dateContainer?.setBackgroundColor(endColor)
        sale_list_container?.setBackgroundColor(endColor)
    }

    // Fills every customer-dependent view from the given customer: name with an edit icon, display
    // name, last booking-link access, note, removed state, profile picture and call button. It
    // runs again on each customer snapshot and after an edit, so most branches set both the shown
    // and the hidden state. The call button reads the customer field, not the argument.
    fun applyCustomerUi(customer: Customer) {
        if (CheckoutHelper().isFeatureVisible(FeatureFlag.ticket_and_prepaid)) {
            add_asset_bt.visibility = View.VISIBLE
        } else {
            add_asset_bt.visibility = View.GONE
        }

        // The trailing space is replaced by an edit icon
        val nameText = customer.name + "  "
        val builder = SpannableStringBuilder(nameText)
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_edit, null)
        // The icon is half the line height on each side, for example 24 by 24 pixels on a 48-pixel
        // line, and sits on the text baseline.
        val iconSize = customer_name_layout.lineHeight / 2
        drawable?.setBounds(0, 0, iconSize, iconSize)
        // The span covers only the last of the two spaces, so the first one stays as a gap between
        // the name and the icon.
        builder.setSpan(ImageSpan(drawable!!, ImageSpan.ALIGN_BASELINE), nameText.length - 1, nameText.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        customer_name_layout.text = builder

        if (!customer.display_name.isNullOrEmpty()) {
            customer_display_name.visibility = View.VISIBLE
            customer_display_name.text = customer.display_name
        } else {
            customer_display_name.visibility = View.GONE
        }

        // recent_signed_at holds seconds. Multiplied by 1000 it becomes the milliseconds
        // DateFormatter takes, so 1.5e9 seconds becomes 1.5e12 milliseconds. The date part of the
        // text is then highlighted in the bornGreen colour.
        if (customer.recent_signed_at != null && customer.recent_signed_at != 0.0
            && customer.recent_signed_at.toString() != "") {
            val signedDate = DateFormatter().format((customer.recent_signed_at!! * 1000).toLong(), "y.MMM.d")
            val accessText = signedDate + " " + getString(R.string.desc_Access_book_link)
            recent_access.text = accessText
            ViewUtils.highlightText(recent_access, accessText, signedDate, R.color.bornGreen)
        } else {
            recent_access.text = getString(R.string.desc_Not_access_book_link)
            access_icon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        }

        if (customer.about != null && customer.about != "") {
            customer_memo.text = customer.about
            toolBar_memo.text = customer.about
        } else {
            customer_memo.text = getString(R.string.msg_Enter_client_note)
        }

        // The strike-through bit is added with or and cleared with and-not, so other paint flags
        // on the name stay as they were.
        if (customer.is_removed) {
            customer_name_layout.paintFlags = customer_name_layout.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            recent_access.text = getString(R.string.title_Removed_customer)
        } else {
            customer_name_layout.paintFlags = customer_name_layout.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        val requestOptions: RequestOptions = RequestOptions().dontAnimate()
            .placeholder(R.drawable.ic_person_container)
            .error(R.drawable.ic_person_container)
        val imageUrl = customer.image_url
        if (imageUrl != null && !imageUrl.thumb.isNullOrEmpty()) {
            // Posting waits until profile_image has been laid out. After that the thumbnail, the
            // full background image and the gradient are loaded and the transition is released.
            profile_image.post {
                mGlideRequestManager.load(imageUrl.thumb).apply(requestOptions).into(profile_image)
                loadCustomerBackground(customer)
                updateBackgroundGradient()
                supportStartPostponedEnterTransition()
            }
        } else {
            // Without a thumbnail, the tablet header image and overlay are hidden, the toolbar is
            // pushed down by 80 dp, and the app bar gets new CoordinatorLayout params of
            // match-parent width and wrap-content height.
            profile_image.setImageDrawable(getDrawable(R.drawable.ic_person_container))
            if (SalonMainActivity.isTablet(this)) {
                val layoutParams = app_bar_layout.layoutParams as CoordinatorLayout.LayoutParams
                supportActionBar
                imageViewplaces.visibility = View.GONE
                imageViewplacesOverlay.visibility = View.GONE
                toolbar_container.setPadding(0, ViewUtils.dpToPx(80f, this).toInt(), 0, 0)
                app_bar_layout.layoutParams = CoordinatorLayout.LayoutParams(-1, -2)
            }
            supportStartPostponedEnterTransition()
        }

        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
        if (!this.customer.phone.isNullOrEmpty()) {
            callBtnLayout.visibility = View.VISIBLE
            callBtn_num.text = this.customer.national_phone
            callBtnLayout.setSafeOnClickListener {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.customer.phone)))
            }
        } else {
            callBtnLayout.visibility = View.GONE
        }

        TextStyler(null, FontWeight.TITLE, toolBar_title)
        TextStyler(null, FontWeight.TITLE, customer_name_layout)
        TextStyler(null, null, customer_memo)
        TextStyler(null, null, toolBar_memo)
        TextStyler(null, null, recent_access)

        // Customers with a thumbnail stop here, so the name colour below applies only to the
        // header without a picture.
        if (customer.image_url != null && !customer.image_url?.thumb.isNullOrEmpty()) {
            return
        }
        if (SalonMainActivity.isTablet(this) && ViewUtils.getNightMode(resources) == 32) {
            customer_name_layout.setTextColor(ViewUtils.getColorCompat(this, R.color.alwaysWhite))
        }
    }

    // Writes only the is_removed child of the customer record, so other stored fields stay as they
    // are. On success a toast is shown, and after a removal a dialog follows whose confirm button
    // returns RESULT_OK and closes the screen. A failure only shows a toast. If salonCustomerRef
    // gives null, nothing is written and no message appears.
    private fun updateUser(customerKey: String, customerEntity: Customer, isProhibit: Boolean) {
        LogUtils.d("updateUser : $customerKey -> ${customerEntity.name} : isProhibit $isProhibit")
        val userRef = DataService().salonCustomerRef(salonKey, customerKey)
        val values: MutableMap<String, Any> = HashMap()
        values["is_removed"] = isProhibit
        userRef?.updateChildren(values)
            ?.addOnSuccessListener {
                showToast(getString(R.string.btn_Update_succeed))
                if (isProhibit) {
                    val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
                    setTheme(R.style.AppTheme_Custom)
                    dialog.cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                    dialog.title(R.string.btn_Remove_customer)
                    dialog.message(R.string.msg_Can_recover_removed_customer_on_setting)
                    dialog.positiveButton(R.string.btn_Confirm) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    dialog.lifecycleOwner(this)
                    dialog.show()
                    dialog.show()
                }
            }
            ?.addOnFailureListener {
                showToast(getString(R.string.btn_Update_failed))
            }
    }

    // Loads the customer's full image into the header with a gray placeholder and the profile_anim
    // transition. Both listener methods return false, so Glide still places the result or the
    // error drawable into the view. When the image is ready, the current profile picture is
    // captured into imageBitmap. A customer without image_url leaves the header untouched.
    private fun loadCustomerBackground(customer: Customer) {
        val requestOptions: RequestOptions = RequestOptions().dontAnimate()
            .placeholder(R.drawable.color_gray)
            .error(R.drawable.color_gray)
        if (customer.image_url != null) {
            imageViewplaces.post {
                mGlideRequestManager.load(customer.image_url!!.full)
                    .apply(requestOptions)
                    .transition(GenericTransitionOptions.with(R.anim.profile_anim))
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                                  isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                                     dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            imageBitmap = getBitmapFromView(profile_image)
                            return false
                        }
                    })
                    .into(imageViewplaces)
            }
        }
    }

    // Recolours the tablet header, toolbar, progress circle, buttons and texts from a Palette; on
    // phones it does nothing. Each swatch falls back to colorPrimary or bornPurple when the image
    // lacks that swatch, and the palette is also handed to the checkout adapter.
    fun applyPalette(palette: Palette) {
        val sdkInt = Build.VERSION.SDK_INT
        val primaryColor = ContextCompat.getColor(this, R.color.colorPrimary)
        val purpleColor = ContextCompat.getColor(this, R.color.bornPurple)
        if (SalonMainActivity.isTablet(this)) {
            darkColor = palette.getDarkMutedColor(primaryColor)
            backgroundColor = palette.getDominantColor(primaryColor)
            palette.getLightMutedColor(primaryColor)
            accentColor = palette.getLightVibrantColor(purpleColor)
            toolbarColor = palette.getVibrantColor(purpleColor)
            iconColor = palette.getDarkVibrantColor(purpleColor)
            collapsing_toolbar.setStatusBarScrimColor(darkColor)
            collapsing_toolbar.setContentScrimColor(ContextCompat.getColor(this, R.color.transparent))
            ViewUtils.tintToolbar(toolbar_customer_event, toolbarColor, accentColor, this)
            PorterDuffColorFilter(ViewUtils.mixColor(accentColor, backgroundColor), PorterDuff.Mode.DST_ATOP)
            val progressBar = findViewById<View>(R.id.progressCircle) as CircleProgressBar
            progressBar.foregroundTintList = ColorStateList.valueOf(accentColor)
            progressBar.backgroundTintList = ColorStateList.valueOf(accentColor)
            val background = progressBar.background
            if (background != null) {
                BackgroundTinter().tint(background, ViewUtils.adjustAlpha(accentColor, 1.0f))
            }
            // Icons over a dark background take the light vibrant accent, and over a light
            // background the dark vibrant colour, so they differ in lightness from the header
            // behind them.
            if (ViewUtils.isDarkColor(backgroundColor)) {
                backBtn.imageTintList = ColorStateList.valueOf(accentColor)
                callBtn.imageTintList = ColorStateList.valueOf(accentColor)
                progressCircleClose.imageTintList = ColorStateList.valueOf(accentColor)
                // A view's foreground tint list exists only from API 23, hence the version checks.
                if (sdkInt >= 23) {
                    toolbar_customer_event.foregroundTintList = ColorStateList.valueOf(accentColor)
                }
            } else {
                backBtn.imageTintList = ColorStateList.valueOf(iconColor)
                callBtn.imageTintList = ColorStateList.valueOf(iconColor)
                progressCircleClose.imageTintList = ColorStateList.valueOf(iconColor)
                if (sdkInt >= 23) {
                    toolbar_customer_event.foregroundTintList = ColorStateList.valueOf(iconColor)
                }
            }
            if (sdkInt >= 26) {
                window.decorView.systemUiVisibility = 16
            }
            collapsing_toolbar.setCollapsedTitleTextColor(ViewUtils.mixColor(darkColor, darkColor))
            collapsing_toolbar.setExpandedTitleColor(primaryColor)
            toolBar_title.setTextColor(ViewUtils.mixColor(accentColor, darkColor))
            customer_name_layout.setTextColor(primaryColor)
            recent_access.setTextColor(accentColor)
            customer_memo.setTextColor(primaryColor)
            checkoutAdapter?.setPalette(palette)
        }
    }

    // Starts the reservation stage once the sale list matches saleCount. getSaleData adds each
    // parsed child and takes each failed one off saleCount, so after its loop the two are equal
    // and this always goes on. For example, 5 children with 1 failure give 4 and 4, and an empty
    // snapshot gives 0 and 0.
    private fun checkIfLoadSaleDone() {
        LogUtils.d("getSaleData() : checkIfLoadSaleDone() : ${mergedSaleItems.size} / $saleCount")
        if (mergedSaleItems.size == saleCount) {
            LogUtils.d("GetSaleData() : ALL DONE ${mergedSaleItems.size} / $saleCount")
            getCustomerEventData(customerKey, null)
        }
    }

    // Opens service selection to create a new reservation for this customer with the signed-in
    // employee. currentEvent is the empty Event this activity starts with.
    private fun showSelectService(view: View) {
        val args = SelectServiceArgs(
            ServiceSelectMode.SELECT_SERVICE_NEXT_FOR_MAKE_EVENT,
            currentEvent,
            employee,
            customer,
            null,
            null,
            null
        )
        args.startForResult(this, 230)
    }

    // Removes each of the five tracked listeners from its own reference or query, skipping any
    // pair with a null side. The fields stay set afterwards, so a later call repeats the removal.
    // Every loading stage calls this first, which is what ends the previous stage's listening;
    // onPause and onDestroy call it to stop all of them.
    private fun detachListeners(){
        val eventsListener = customerEventsListener
        if (eventsListener != null) {
            val eventsQuery = customerEventsQuery
            if (eventsQuery != null) {
                eventsQuery.removeEventListener(eventsListener)
                LogUtils.d("CustomerEventsActivity : detachListeners() mCustomerEventListener Detached")
            }
        }
        val salesListener = customerSalesListener
        if (salesListener != null) {
            val query = salesQuery
            if (query != null) {
                query.removeEventListener(salesListener)
                LogUtils.d("CustomerEventsActivity : detachListeners() mCustomerSaleListener Detached")
            }
        }
        val customerValueListener = customerListener
        if (customerValueListener != null) {
            val ref = customerRef
            if (ref != null) {
                ref.removeEventListener(customerValueListener)
                LogUtils.d("CustomerEventsActivity : detachListeners() mCustomerListener Detached")
            }
        }
        val prepaidValueListener = prepaidListener
        if (prepaidValueListener != null) {
            val ref = prepaidRef
            if (ref != null) {
                ref.removeEventListener(prepaidValueListener)
                LogUtils.d("CustomerEventsActivity : detachListeners() mSalonCustomerPrepaidListener Detached")
            }
        }
        val ticketValueListener = ticketListener
        if (ticketValueListener != null) {
            val ref = ticketRef
            if (ref != null) {
                ref.removeEventListener(ticketValueListener)
                LogUtils.d("CustomerEventsActivity : detachListeners() mSalonCustomerTicketListener Detached")
            }
        }
        LogUtils.d("CustomerEventsActivity : detachListeners() ALL Detached")
    }

    // First stage of the load chain. It listens to the customer record, keeps it synced for
    // offline use, and on each existing snapshot replaces customer, refreshes the header and moves
    // on to the prepaid stage. Because getPrepaids detaches every tracked listener, this listener
    // is removed right after its first delivery. A missing record leads to nothing further.
    private fun getCustomerData(customerKey: String) {
        detachListeners()
        customerRef = DataService().salonCustomerRef(salonKey, customerKey)
        customerRef?.keepSynced(true)
        customerListener = customerRef?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var loadedKey = "error"
                if (dataSnapshot.exists()) {
                    // A record that fails to parse becomes a Customer whose name is the
                    // removed-customer title, so the header still shows text.
                    customer = Customer()
                    try {
                        customer = FireModelConverter.fromSnapshot(dataSnapshot, Customer::class.java)!!
                        loadedKey = dataSnapshot.key!!
                    } catch (e: Exception) {
                        customer = Customer()
                        customer.uid = "error"
                        customer.name = getString(R.string.title_Removed_customer)
                    }
                    LogUtils.d("CustomerEventActivity : getCustomerData : ${customer.name} : ${customer.key} ")
                    applyCustomerUi(customer)
                    getPrepaids(loadedKey)
                }
            }
        })
    }

    // Last stage of the chain. It listens to the customer's reservations ordered by begin_at,
    // reads each reservation's checkout once, and merges them with the sales when every
    // reservation has been collected. The totals are reset first, so a reload does not add to the
    // previous round.
    private fun getCustomerEventData(customerKey: String, startAt: Double?) {
        detachListeners()
        eventCount = 0
        dayCount = 0
        totalPrice = 0.0
        customerEventsRef = DataService().customerEventRef(customerKey)
        customerEventsQuery = customerEventsRef?.orderByChild("begin_at")
        customerEventsQuery?.keepSynced(true)
        showLoader(loaderLayout)
        // The events listener stays attached after the first load. Each later change clears
        // mergedEventItems and resets the totals, then merges again.
        customerEventsListener = customerEventsQuery?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                hideLoader(loaderLayout)
                mergeCheckoutItems()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mergedEventItems.clear()
                totalPrice = 0.0
                eventCount = 0
                // eventTotal is the target count for addMergedEventItem, and isEventsLoaded lets
                // onResume reload later.
                eventTotal = dataSnapshot.childrenCount.toInt()
                isEventsLoaded = true
                if (eventTotal == 0) {
                    LogUtils.d("getCustomerEventsData() : Empty Employee Event ")
                    mergeCheckoutItems()
                } else {
                    eventCount = dataSnapshot.childrenCount.toInt()
                    // Parsing and checkout reads are started from a background task. Checkout
                    // results arrive later through their own callbacks, so the task can return
                    // before most items are collected, and its result is not used.
                    com.fabiendevos.nanotasks.Tasks.executeInBackground(this@CustomerEventsActivity, object : com.fabiendevos.nanotasks.BackgroundWork<ArrayList<CheckoutItem>> {
                        override fun doInBackground(): ArrayList<CheckoutItem> {
                            var checkoutCount = 0
                            for (child in dataSnapshot.children) {
                                var event = Event()
                                var eventKey = ""
                                try {
                                    event = FireModelConverter.fromSnapshot(child, Event::class.java)!!
                                    eventKey = child.key!!
                                } catch (e: Exception) {
                                    event = Event()
                                    // A reservation that fails to parse is still counted, with
                                    // begin_at set to the current time in seconds, so the merged
                                    // count can still reach eventTotal.
                                    event.begin_at = (System.currentTimeMillis() / 1000).toDouble()
                                    eventKey = child.key!!
                                    LogUtils.d("CheckoutSectionFragment : getEmployeeEventData() in Background : Error : "
                                        + eventKey + " ->" + e.localizedMessage)
                                }
                                // totalPrice sums the predicted price of every reservation, and
                                // the tablet panel divides it by eventCount.
                                totalPrice += event.predictCheckoutPrice()
                                val eventSalonKey = event.salon_key
                                // An event saved without a checkout has no checkout_key: it is merged at once with none.
                                val checkoutKey = event.checkout_key ?: ""
                                if (checkoutKey.isEmpty()) {
                                    val item = CheckoutMergedEventItem()
                                    item.event = Pair(eventKey, event)
                                    // When the last expected item is added here, the merge runs
                                    // from the background task and the loop stops.
                                    if (addMergedEventItem(item)) {
                                        LogUtils.d("CustomerEventsActivity() : getCustomerEventsData() : get Checkout : DONE #"
                                            + checkoutCount + " / " + eventTotal + " -> " + mergedEventItems.size)
                                        mergeCheckoutItems()
                                        return ArrayList()
                                    }
                                    checkoutCount++
                                    continue
                                }
                                eventCheckoutRef = DataService().salonCheckoutRef(eventSalonKey, checkoutKey)
                                eventCheckoutRef?.keepSynced(true)
                                // A single-value read fires once and is then removed; if it is
                                // cancelled, only the loader is hidden and the error logged.
                                eventCheckoutRef?.addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onCancelled(p0: DatabaseError) {
                                        hideLoader(loaderLayout)
                                        LogUtils.d("getEmployeeEventData() : mEventCheckoutDBRef DATA ERROR \u0ca0_\u0ca0 : "
                                            + p0.message)
                                    }

                                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                                        var checkout: Checkout? = Checkout()
                                        var loadedCheckoutKey: String? = ""
                                        try {
                                            checkout = FireModelConverter.fromSnapshot(dataSnapshot, Checkout::class.java)!!
                                            loadedCheckoutKey = dataSnapshot.key!!
                                        } catch (e: Exception) {
                                            LogUtils.d("CustomerEventsActivity : getCustomerEventData() : checkoutKey: -> e:"
                                                + e.localizedMessage)
                                        }
                                        // A checkout that fails to parse or has no key is kept as
                                        // a null checkout, and the reservation still counts toward
                                        // eventTotal.
                                        val checkoutPair = if (!loadedCheckoutKey.isNullOrEmpty() && checkout != null) {
                                            Pair(loadedCheckoutKey!!, checkout)
                                        } else {
                                            null
                                        }
                                        val item = CheckoutMergedEventItem(event = Pair(eventKey, event), checkout = checkoutPair)
                                        // Example with an eventTotal of 3: two reservations
                                        // without a checkout bring the size to 1 and 2, and the
                                        // checkout that arrives for the third brings it to 3, so
                                        // that callback triggers the merge.
                                        if (addMergedEventItem(item)) {
                                            LogUtils.d("MonthCheckoutActivity() : getEmployeeEventData() : get Checkout : DONE #"
                                                + checkoutCount + " / " + eventTotal + " -> " + mergedEventItems.size)
                                            mergeCheckoutItems()
                                            return
                                        }
                                        checkoutCount++
                                    }
                                })
                            }
                            return ArrayList()
                        }
                    }, object : com.fabiendevos.nanotasks.Completion<ArrayList<CheckoutItem>> {
                        // A failure of the background task still merges whatever has been
                        // collected, so the sales appear and the loader is hidden.
                        override fun onError(context: Context, e: Exception) {
                            LogUtils.d(e.localizedMessage)
                            mergeCheckoutItems()
                        }

                        override fun onSuccess(context: Context, result: ArrayList<CheckoutItem>) {
                        }
                    })
                }
                LogUtils.d("CustomerEventsActivity : getCustomerEventData : mEvents:$eventTotal")
            }
        })
    }

    // Adds one merged reservation and reports whether it was the last one expected. Items come
    // both from the background task and from checkout callbacks, so the append and the size check
    // happen under one lock, and only the call that brings the size to eventTotal returns true.
    private fun addMergedEventItem(item: CheckoutMergedEventItem): Boolean {
        synchronized(mergedEventItems) {
            mergedEventItems.add(item)
            return mergedEventItems.size == eventTotal
        }
    }

    private fun showLoader(view: View?) {
        view?.visibility = View.VISIBLE
    }

    // Ties the header animations to how far the app bar has collapsed: percent runs from 0 when
    // expanded to 1 when fully collapsed. Example: a scroll range of 600 and an offset of -300
    // give 0.5. The title then gets 0.75, so it finishes sliding next to the back button at two
    // thirds of the collapse, while the note follows at the plain percent.
    private fun setupAnimations() {
        val headerBlock: PleaseAnim.() -> Unit = if (SalonMainActivity.isTablet(this)) {
            { animate(imageViewplaces) toBe { alpha(0f) } }
        } else {
            { animate(toolbar_container) toBe { alpha(0f) } }
        }
        val headerAnimation = please(block = headerBlock)
        please {
            animate(toolbar_container) toBe {
                belowOf(toolbar_customer_event)
                alpha(0.0f)
            }
        }
        val titleAnimation = please {
            animate(toolBar_title) toBe {
                alpha(1.0f)
                toRightOf(back_container, marginDp = 16.0f)
            }
        }
        val memoAnimation = please {
            animate(toolBar_memo) toBe {
                alpha(1.0f)
                toRightOf(back_container, marginDp = 16.0f)
            }
        }
        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // scrollRange is read once, on the first offset change, and then reused.
            private var scrollRange = -1
            private var percent = 100.0f

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                percent = verticalOffset * -1.0f / scrollRange
                if (SalonMainActivity.isTablet(this@CustomerEventsActivity)) {
                    headerAnimation.setPercent(percent)
                    // Over a light palette background, the status bar switches to its light style
                    // once the header is more than half collapsed, and back below that.
                    if (!ViewUtils.isDarkColor(backgroundColor)) {
                        if (percent > 0.5f) {
                            ViewUtils.setLightStatusBar(imageViewplaces)
                        } else {
                            window.decorView.systemUiVisibility = 0
                        }
                    }
                }
                titleAnimation.setPercent(percent * 1.5f)
                memoAnimation.setPercent(percent)
            }
        })
    }

    // Offers ticket sale, ticket grant, prepaid sale and prepaid grant, and opens the ticket and
    // prepaid list in the matching mode. The choice is found by comparing the chosen text with the
    // same string resources. Ticket choices use request code 960 and prepaid ones 961, and text
    // that matches none of them opens nothing.
    private fun showAssetOptionsDialog() {
        val items = arrayListOf(
            getString(R.string.btn_Ticket_sales),
            getString(R.string.btn_Add_tickets),
            getString(R.string.btn_Prepaied_ticket_sales),
            getString(R.string.btn_Add_prepaid_tickets)
        )
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        setTheme(R.style.AppTheme_Custom)
        dialog.cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
        dialog.listItems(items = items, selection = { _, _, text ->
            val isTicketSale = text == getString(R.string.btn_Ticket_sales)
            var requestCode = 960
            val args: TicketPrepaidListActivityArgs
            if (isTicketSale) {
                args = TicketPrepaidListActivityArgs(TicketListMode.ticketListSelectMode, customer, null)
            } else if (text == getString(R.string.btn_Add_tickets)) {
                args = TicketPrepaidListActivityArgs(TicketListMode.ticketListGrantMode, customer, null)
            } else {
                val isPrepaidSale = text == getString(R.string.btn_Prepaied_ticket_sales)
                requestCode = 961
                if (isPrepaidSale) {
                    args = TicketPrepaidListActivityArgs(TicketListMode.prepaidListSelectMode, customer, null)
                } else {
                    if (text != getString(R.string.btn_Add_prepaid_tickets)) {
                        return@listItems
                    }
                    args = TicketPrepaidListActivityArgs(TicketListMode.prepaidListGrantMode, customer, null)
                }
            }
            args.startForResult(this, requestCode)
        })
        dialog.lifecycleOwner(this)
        dialog.show()
        dialog.show()
    }

    // A reservation with a real customer key shows its detail popup, anchored on the centre of the
    // tapped row. An empty key or tempCustomerKey opens service selection instead.
    override fun onEventClick(
        view: View,
        position: Int,
        customerKey: String,
        customerImage: ImageView,
        customer: Customer,
        event: Event,
        eventKey: String,
        isUploading: Boolean
    ) {
        if (customerKey.isNotEmpty() && customerKey != "tempCustomerKey") {
            val eventPopup = EventPopup(this@CustomerEventsActivity, dialog, mGlideRequestManager)
            eventPopup.onEventClick(event, null, customer, salon, employee, false, ViewUtils.getViewRect(view),
                ViewUtils.getViewRect(view).exactCenterX(), ViewUtils.getViewRect(view).exactCenterY(), null, null,
                view, object : EventPopup.PopupCallback {
                    override fun onStateChanged(state: Boolean) {}
                    override fun onDismiss2() {}
                }, false
            )
            return
        }
        showSelectService(view)
    }

    // Completes the asset stage: it appends the fund entry, reverses the list, shows it, and then
    // starts the sales stage. Reversing puts the fund first and the tickets before the prepaids,
    // each group in reverse order. For example, prepaids P1 and P2 followed by ticket T1 become
    // fund, T1, P2, P1. A null fund is shown as 0.0.
    fun updateAssets() {
        LogUtils.d("updateAssets : ${assetItems.size} Customer.Fund: ${customer.fund}")
        val fundModel = CustomerAssetViewModel()
        fundModel.asset_type = AssetType.fund
        fundModel.main_value = customer.fund ?: 0.0
        fundModel.main_text = getString(R.string.title_Reserve_fund)
        fundModel.key = "fund"
        assetItems.add(fundModel)
        assetItems.reverse()
        adapter?.setItems(assetItems)
        adapter?.notifyDataSetChanged()
        getSaleData(customerKey)
    }

    // Fetches the employee's home domain and passes it to CheckoutHelper, which sets up the
    // booking link buttons. Both outcomes cast the result to String and use it the same way, so
    // the buttons are set up after a failure too.
    fun updateRevisitLink() {
        var revisitLink = ""
        FirebaseInterface(this).getEmployeeHomeDomain(this, null, object : ResultCallback {
            override fun onResult(isSuccess: Boolean, result: Any?) {
                val helper: CheckoutHelper
                if (isSuccess) {
                    revisitLink = result as String
                    LogUtils.d("updateRevisitLink Success : $revisitLink")
                    helper = CheckoutHelper()
                } else {
                    revisitLink = result as String
                    LogUtils.d("updateRevisitLink Failed : $revisitLink")
                    helper = CheckoutHelper()
                }
                helper.setupUrlButtons(this@CustomerEventsActivity, revisitLink, null, booking_link_layout, null, null,
                    customer)
            }
        })
    }

    // Opens the asset detail screen for the tapped entry; a null model is ignored.
    override fun onAssetClick(view: View, position: Int, assetViewModel: CustomerAssetViewModel?, context: Context) {
        if (assetViewModel != null) {
            AssetDetailArgs(assetViewModel, employee, customer, null).startForResult(this, 980)
        }
    }

    override fun onDayClick(view: View, position: Int, dayModel: CheckoutDayModel) {
    }

    // Shows a sale's detail popup at the tapped row. When the sale comes with its employee, the
    // popup gets that employee and no customer; otherwise it gets the given customer and the
    // signed-in employee. The row stays selected until the popup is dismissed.
    override fun onSaleClick(
        view: View,
        position: Int,
        customerImage: ImageView,
        customer: Customer?,
        employee: Employee?,
        sale: Sale,
        checkout: Checkout?,
        isUploading: Boolean
    ) {
        customer?.key
        LogUtils.d("CheckoutSectionFragment : onSaleItemClickedListener : $position -> ${customer?.name} : ${sale.sale_at}")
        if (employee != null) {
            val eventPopup = EventPopup(this, dialog, mGlideRequestManager)
            eventPopup.showSaleDetail(null, null, sale,
                salon, employee,
                ViewUtils.getViewRect(view),
                ViewUtils.getViewRect(view).exactCenterX(),
                ViewUtils.getViewRect(view).exactCenterY(), null, null,
                view, object : EventPopup.PopupCallback {
                    override fun onStateChanged(state: Boolean) {}
                    override fun onDismiss2() {
                        view.isSelected = false
                    }
                }, false
            )
        } else {
            val eventPopup = EventPopup(this, dialog, mGlideRequestManager)
            eventPopup.showSaleDetail(null, customer, sale,
                salon, this.employee,
                ViewUtils.getViewRect(view),
                ViewUtils.getViewRect(view).exactCenterX(),
                ViewUtils.getViewRect(view).exactCenterY(), null, null,
                view, object : EventPopup.PopupCallback {
                    override fun onStateChanged(state: Boolean) {}
                    override fun onDismiss2() {
                        view.isSelected = false
                    }
                }, false
            )
        }
        view.isSelected = true
    }

    // Draws the view, over its background when it has one, into a new bitmap of the view's current
    // size. The view must already be laid out, since Bitmap.createBitmap rejects a width or height
    // of 0.
    fun getBitmapFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = view.background
        if (background != null) {
            background.draw(canvas)
        } else {
            canvas.drawColor(-1)
        }
        view.draw(canvas)
        return bitmap
    }

    override fun onPull(f: Float) {
        // Each pull step drives three things together: the pull animation built in onPullStart,
        // the close progress circle, and the status bar colour.
        val defaultStatusColor   = ViewUtils.getColorCompat(this, R.color.statusBarBackground)
        val transparentStatusColor = ViewUtils.getColorCompat(this, R.color.backgroundWhite)
        // The multiplier turns the pull distance into the percent given to animateStatusBarColor. It
        // is divided by 100 for the animation and cut to an int for the progress circle.
        val alphaPct         = f / app_bar_layout.height * 1000000
        LogUtils.d("CustomerEventsActivity : onPull $f / ${app_bar_layout.height} = $alphaPct%")
        pullAnimation?.setPercent(alphaPct / 100)
        progressCircle?.setProgress(alphaPct.toInt())
        ViewUtils.animateStatusBarColor(window, transparentStatusColor, defaultStatusColor, null, alphaPct)
    }

    // Hides the given loader; it is called from both the sales and the reservation paths.
    fun hideLoader(view: View) {
        view.visibility = View.GONE
        LogUtils.d("CaledendarFragment : hideLoader() ")
    }

    // Undoes onPullStart's rounding by animating the corner radius from 48 back to 0, and runs the
    // progress circle back to 0 over 300 ms.
    override fun onPullCancel() {
        ViewUtils.animateCornerRadius(customer_event_fragment_container, 48f, 0f)
        progressCircle?.setProgressWithAnimation(0, 300L)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; cancelled and other results are ignored.
        if (resultCode != Activity.RESULT_CANCELED && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The edited customer replaces the current one and the header is refreshed. On
                // tablets with a full image, a palette taken from the app logo is set first and
                // then replaced by one taken from the downloaded image.
                REQ_CUSTOMER_PROFILE -> {
                    if (data != null) {
                        customer = data.getSerializableExtra("RESULT_CUSTOMER_EDIT_OK") as Customer
                        LogUtils.d("CustomerEventsActivity : onActivityResult : mCustomer : ${customer.image_url?.full}")
                        applyCustomerUi(customer)
                        if (SalonMainActivity.isTablet(this) && customer.image_url != null
                            && !customer.image_url!!.full.isNullOrEmpty()) {
                            palette = Palette.from(ViewUtils.getBitmapFromDrawable(this, R.drawable.ic_logocolavo)).generate()
                            // The image is loaded from the edited customer's full image URL.
                            mGlideRequestManager.asBitmap().load(customer.image_url!!.full)
                                .listener(object : RequestListener<Bitmap> {
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?,
                                                              isFirstResource: Boolean): Boolean {
                                        return false
                                    }

                                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        val bitmap = resource ?: return false
                                        // The bitmap and palette are applied on the UI thread,
                                        // because the image view, toolbar and texts are changed
                                        // from there.
                                        runOnUiThread {
                                            profile_image.setImageBitmap(bitmap)
                                            Palette.from(bitmap).generate { generated ->
                                                palette = generated!!
                                                applyPalette(generated)
                                                checkoutAdapter?.setPalette(generated)
                                                applyCustomerUi(customer)
                                            }
                                        }
                                        return false
                                    }
                                })
                                .submit()
                        }
                    }
                }
                // A chosen customer, an edited reservation or a sale checkout reloads from the
                // prepaid stage, which runs on through tickets, sales and reservations.
                881, resultCodeEventEdit, resultCodeSaleCheckout -> {
                    getPrepaids(customerKey)
                }
                112 -> {
                    if (data != null) {
                        Event()
                        if (data.hasExtra("MEMO_KEY")) {
                            val memoKey: String = data.getStringExtra("MEMO_KEY")!!
                        }
                        if (data.hasExtra("EVENT_MODEL")) {
                            val event = data.getSerializableExtra("EVENT_MODEL") as Event
                        }
                        if (data.hasExtra("EVENT_KEY")) {
                            val eventKey: String = data.getStringExtra("EVENT_KEY")!!
                        }
                    }
                }
                CheckoutSectionFragment.POPUP_EVENT_DETAIL -> {
                    LogUtils.d("CustomerEventsActivity : After POPUP_EVENT_DETAIL")
                    if (data != null && data.hasExtra("EVENT_KEY") && data.hasExtra("EVENT_MODEL")) {
                        val event = data.getSerializableExtra("EVENT_MODEL") as Event
                        val eventKey = data.getSerializableExtra("EVENT_KEY") as String
                        LogUtils.d("CalendarFragment : After VIEW_EVENT_DETAIL : INTENT_EVENT_KEY : $eventKey")
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // Only one of the remove and restore items is shown, matching customer.is_removed.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()

        val inflater = menuInflater
        inflater.inflate(R.menu.menu_customer_detail, menu)
        if(customer.is_removed) {
            menu.removeItem(R.id.action_customer_prohibit)
        }else{
            menu.removeItem(R.id.action_customer_prohibit_cancel)
        }

        return true
    }

    // Stops every tracked listener once the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        detachListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.action_customer_edit -> {
                showEditScreen()
            }
            R.id.action_customer_prohibit -> {
                showProhibitDialog(true)
            }
            R.id.action_customer_prohibit_cancel -> {
                showProhibitDialog(false)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Listening stops while the screen is paused, and hasPaused makes onResume reload.
    override fun onPause() {
        super.onPause()
        hasPaused = true
        detachListeners()
    }

    // Runs each time the menu is shown and rebuilds it, so the remove or restore item follows the
    // latest customer state.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.clear()

        val inflater = menuInflater
        inflater.inflate(R.menu.menu_customer_detail, menu)

        if(customer.is_removed){
            menu.removeItem(R.id.action_customer_prohibit)
        }else{
            menu.removeItem(R.id.action_customer_prohibit_cancel)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("CustomerEventsActivity : onResume -> mCustomerKey : $customerKey useFund :${App.salonData.salon.setting.is_enable_use_fund}")
        App.logScreen(ScreenName.customer_detail, this, App.salonData.key)
        // The date header and asset list show when the salon allows funds, the customer has a
        // positive fund, or tickets and prepaids are visible.
        val showDate = App.salonData.salon.setting.is_enable_use_fund
            || (customer.fund != null && customer.fund!! > 0.0)
            || CheckoutHelper().isFeatureVisible(FeatureFlag.ticket_and_prepaid)
        showDateContainer(showDate)
        // After a pause or a loaded reservation snapshot, the whole chain restarts from the
        // customer record after 300 ms. On the first resume after onCreate, nothing is reloaded,
        // because onCreate has already started the load.
        if (isEventsLoaded || hasPaused) {
            Handler().postDelayed({
                LogUtils.d("CustomerEventsActivity : onResume -> call getCustomerEventData")
                getCustomerData(customerKey)
            }, 300L)
        } else {
            LogUtils.d("CustomerEventsActivity : onResume : NOT FIRST TIME -> NOT call getCustomerEventData")
        }
    }

    override fun onRefresh() {
    }

    // Decides what a checkout tap opens. A reservation with a key but an empty or removedCustomer
    // customer key asks for a customer first under request 881. Otherwise a loaded checkout opens
    // the receipt, a reservation with a checkout_key but no loaded checkout opens nothing, and a
    // reservation without a checkout_key opens checkout editing.
    override fun onCheckoutClick(
        view: View,
        position: Int,
        checkout: Checkout?,
        event: Event?,
        sale: Sale?
    ) {
        val isRemovedCustomer = event?.customer_key == "removedCustomer"
        val needsCustomer = (isRemovedCustomer && !event?.key.isNullOrEmpty())
            || (event?.customer_key.isNullOrEmpty() && !event?.key.isNullOrEmpty())
        if (!needsCustomer) {
            if (checkout != null) {
                LogUtils.d("CheckoutSectionFragment : onCheckoutClickedListener -> CASE C : Receipt")
                ReceiptArgs(event, sale, checkout, employee, App.urlString)
                    .startForResult(this, CheckoutSectionFragment.REQ_RECEIPT)
                return
            }
            if (event?.checkout_key != "" && event?.checkout_key != null) {
                return
            }
            LogUtils.d("CheckoutSectionFragment : onCheckoutClickedListener -> CASE B : checkoutEdit")
            if (event != null) {
                CheckoutEditArgs(event, employee).startForResult(this, CheckoutSectionFragment.REQ_CHECKOUT_EDIT)
            }
            return
        }
        LogUtils.d("CheckoutSectionFragment : onCheckoutClickedListener -> CASE A : enter a client first")
        ViewUtils.showMessage(getString(R.string.msg_Enter_customer_first), this)
        CustomerSelectActivityArgs(881, employee, null, event, null, null).startForResult(this, 881)
    }

    // Second stage: rebuilds the asset list from the customer's prepaid passes, skipping any with
    // a removed_reason, then moves on to tickets. assetItems is cleared only here, so the tickets
    // appended later join this list. An empty or missing node still moves on to the ticket stage,
    // while a cancelled read only hides the loader.
    fun getPrepaids(customerKey: String) {
        detachListeners()
        showLoader(loaderLayoutSales)
        prepaidRef = DataService().salonCustomerPrepaidRef(customerKey)
        prepaidRef?.keepSynced(true)
        prepaidListener = prepaidRef?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                hideLoader(loaderLayoutSales)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                hideLoader(loaderLayoutSales)
                assetItems.clear()
                if (dataSnapshot.exists()) {
                    dataSnapshot.children.forEachIndexed { _, child ->
                        var prepaid = Prepaid()
                        CustomerAssetViewModel()
                        try {
                            prepaid = FireModelConverter.fromSnapshot(child, Prepaid::class.java)!!
                        } catch (e: Exception) {
                            LogUtils.d("getPrepaids : exception : " + e.localizedMessage)
                        }
                        if (prepaid.removed_reason == null) {
                            assetItems.add(CheckoutHelper().toAssetViewModel(prepaid))
                        }
                    }
                }
                getTickets(customerKey)
            }
        })
    }

    // A completed pull closes the screen with the shared element return transition.
    override fun onPullComplete() {
        supportFinishAfterTransition()
    }

    // Fourth stage: listens to the customer's sales ordered by sale_at and collects them as merged
    // sale items, which the reservation stage later merges into the day groups.
    fun getSaleData(customerKey: String) {
        detachListeners()
        showLoader(loaderLayout)
        salesQuery = DataService().customerSalesRef(customerKey)?.orderByChild("sale_at")
        salesQuery?.keepSynced(true)
        customerSalesListener = salesQuery?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                hideLoader(loaderLayout)
            }

            // saleCount is set to the number of children before any are parsed. A child that fails
            // to parse is skipped and taken off saleCount.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mergedSaleItems.clear()
                saleCount = dataSnapshot.childrenCount.toInt()
                for (child in dataSnapshot.children) {
                    try {
                        val sale = FireModelConverter.fromSnapshot(child, Sale::class.java)!!
                        mergedSaleItems.add(CheckoutMergedSaleItem(sale = Pair(child.key!!, sale)))
                    } catch (e: Exception) {
                        LogUtils.d("getSaleData : exception : " + e.localizedMessage)
                        saleCount--
                    }
                }
                checkIfLoadSaleDone()
            }
        })
    }

    // Third stage: appends the customer's tickets without a removed_reason to the list getPrepaids
    // built, then calls updateAssets. A cancelled read still calls updateAssets, so the chain goes
    // on to sales.
    fun getTickets(customerKey: String) {
        showLoader(loaderLayoutSales)
        detachListeners()
        ticketRef = DataService().salonCustomerTicketRef(customerKey)
        ticketRef?.keepSynced(true)
        ticketListener = ticketRef?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                hideLoader(loaderLayoutSales)
                updateAssets()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                hideLoader(loaderLayoutSales)
                if (dataSnapshot.exists()) {
                    dataSnapshot.children.forEachIndexed { _, child ->
                        var ticket = Ticket()
                        CustomerAssetViewModel()
                        try {
                            ticket = FireModelConverter.fromSnapshot(child, Ticket::class.java)!!
                        } catch (e: Exception) {
                            LogUtils.d("getTickets : exception : " + e.localizedMessage)
                        }
                        if (ticket.removed_reason == null) {
                            assetItems.add(CheckoutHelper().toAssetViewModel(ticket))
                        }
                    }
                }
                updateAssets()
            }
        })
    }

    // Rounds the content's corners from 0 to 48 as the pull starts, with clipping to the outline
    // so the content follows the rounded shape. It also builds the animation onPull drives: the
    // back button fades out and the close circle fades in, and on tablets the header image fades
    // out as well.
    override fun onPullStart() {
        customer_event_fragment_container.clipToOutline = true
        ViewUtils.animateCornerRadius(customer_event_fragment_container, 0f, 48f)
        val pullBlock: PleaseAnim.() -> Unit = if (SalonMainActivity.isTablet(this)) {
            {
                animate(backBtn) toBe { alpha(0f) }
                animate(progressCircleClose) toBe { alpha(1f) }
                animate(imageViewplaces) toBe { alpha(0f) }
                animate(customer_event_fragment_container) toBe { alpha(1f) }
            }
        } else {
            {
                animate(backBtn) toBe { alpha(0f) }
                animate(progressCircleClose) toBe { alpha(1f) }
            }
        }
        pullAnimation = please(block = pullBlock)
    }
}
