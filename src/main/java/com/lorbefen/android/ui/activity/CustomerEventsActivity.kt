/*
 * Reads the current customer's record once, then lists that customer's events from the record's
 * "payments" child in a Firebase-backed RecyclerView with slide-in animations. Row actions open
 * the outline or edit screens or a note dialog, or clear an event (for visits, also cancelling its
 * checkout) and then reload the query. A separate listener takes the customer's sales that carry a
 * checkout key, reads each checkout, and collects the merged results in saleItems, calling
 * checkSaleDataLoaded after each one. The adapter field is shared: configureVisitList creates it,
 * and initEventQueryAndLoad must only run afterwards because it calls updateOptions on it.
 */
package com.lorbefen.android.ui.activity

import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.FireNote
import com.lorbefen.android.model.Sale
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.utils.LogUtils
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.firebase.ui.database.SnapshotParser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.github.florent37.kotlin.pleaseanimate.core.Expectations
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator
import kotlinx.android.synthetic.main.activity_customer_events.*
import java.util.ArrayList

class CustomerEventsActivity : CustomerBaseActivity() {

    private val TAG = "CustomerEventsActivity"

    /**
     * Assigned only in configureVisitList; reading it earlier, as initEventQueryAndLoad does,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter : FirebaseRecyclerAdapter2<Event, CustomersVisitListHolder>

    // Popup listener that ignores every callback
    private val emptyPopupListener = object : EventPopup.Listener {
        override fun onStateChanged(enabled: Boolean) {}

        override fun onDismissed() {}
    }

    // Animation states of the menu button: hidden, shown, enlarged and shrunk
    private val menuButtonHidden: Expectations.() -> Unit = {
        rotated(90.0f)
        scale(0.0f, 0.0f)
    }

    /**
     * Each of these is a lambda with an Expectations receiver, so every call inside sets one
     * target property of the animated view.
     */
    private val menuButtonShown: Expectations.() -> Unit = {
        scale(1.0f, 1.0f)
        alpha(1.0f)
    }

    private val menuButtonEnlarged: Expectations.() -> Unit = {
        scale(1.3f, 1.3f)
    }

    private val menuButtonShrunk: Expectations.() -> Unit = {
        scale(0.9f, 0.9f)
    }

    // Animation states of the add button: hidden and shown
    private val addButtonHidden: Expectations.() -> Unit = {
        rotated(90.0f)
        scale(0.0f, 0.0f)
    }

    private val addButtonShown: Expectations.() -> Unit = {
        scale(1.0f, 1.0f)
        alpha(1.0f)
    }

    /**
     * Target state that centers the view on both axes at 70% opacity.
     */
    private val centeredDimmed: Expectations.() -> Unit = {
        centerInParent(true, true)
        alpha(0.7f)
    }

    private val pressedState: Expectations.() -> Unit = {
        scale(0.9f, 0.9f)
        bottomOfItsParent()
    }

    /**
     * Behaves the same as onDialogClose: both only dismiss the dialog.
     */
    private val onDialogCancel: (com.afollestad.materialdialogs.MaterialDialog) -> Unit = { dialog ->
        dialog.dismiss()
    }

    private val onDialogClose: (com.afollestad.materialdialogs.MaterialDialog) -> Unit = { dialog ->
        dialog.dismiss()
    }

    /**
     * The permission result is ignored. ACTION_DIAL opens the dialer with the customer's number
     * filled in and does not place the call itself.
     */
    private val onCallPermissionGranted: (com.github.florent37.runtimepermission.PermissionResult) -> Unit = {
        val uri = Uri.parse("tel:" + mCurrentCustomer.phone)
        val intent = Intent("android.intent.action.DIAL", uri)
        startActivity(intent)
    }

    /**
     * Tells the user the phone permission is required, then closes the dialog.
     */
    private val onCallPermissionDialogClick: (com.afollestad.materialdialogs.MaterialDialog) -> Unit = { dialog ->
        showMessage(getString(R.string.permission_phone_call_req))
        dialog.dismiss()
    }

    // Loads the customer's sales and merges each one with its checkout
    private val saleDataListener = object : ValueEventListener {
        // Even when the sales read fails, the loader is hidden and events are still loaded, with
        // null in place of sale data.
        override fun onCancelled(error: DatabaseError) {
            hideLoader(loaderLayout)
            loadEvents(mCurrentCustomerKey, null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            hideLoader(loaderLayout)
            // Cleared before refilling so that a repeated delivery does not duplicate merged
            // items.
            saleItems.clear()
            // With zero children, control skips to the logging and loadEvents call at the end of
            // this method.
            if (dataSnapshot.childrenCount.toInt() != 0) {
                val saleItemList = ArrayList<Sale>()
                for (saleSnapshot in dataSnapshot.children) {
                    var sale = Sale()
                    // If conversion throws (a null result also throws through !!), the default
                    // Sale built above is used and only the exception is logged.
                    try {
                        sale = FireModelConverter.fromSnapshot(saleSnapshot, Sale::class.java)!!
                    } catch (e: Exception) {
                        LogUtils.log("getSaleData : exception : " + e.localizedMessage)
                    }
                    // Only sales with a non-null, non-empty checkout_key go on to a checkout read.
                    if (!sale.checkout_key.isNullOrEmpty()) {
                        saleItemList.add(sale)
                    }
                }
                // Set before any checkout read starts, so it holds the expected number of merged
                // items. For example, 5 sale children of which 3 have checkout keys give
                // totalSaleCount 3 and three single reads.
                totalSaleCount = saleItemList.size
                for (sale in saleItemList) {
                    // If getCheckoutReference returns null, the safe calls skip this sale and no
                    // listener is attached. keepSynced keeps the location cached locally. The
                    // reads finish asynchronously and in any order.
                    val checkoutRef = DataService().getCheckoutReference(sale.salon_key, sale.checkout_key)
                    checkoutRef?.keepSynced(true)
                    checkoutRef?.addListenerForSingleValueEvent(object : ValueEventListener {
                        // Each failed checkout read calls loadEvents on its own, so several
                        // failures call it several times.
                        override fun onCancelled(p0: DatabaseError) {
                            LogUtils.log("GetSaleData() : onCancelled : " + p0.message)
                            loadEvents(mCurrentCustomerKey, null)
                        }

                        // The loop variable is a fresh val on each iteration, so every callback
                        // pairs its checkout with its own sale.
                        override fun onDataChange(checkoutDataSnapshot: DataSnapshot) {
                            val saleData = Pair(sale.key!!, sale)
                            val employeeData = Pair(currentEmployeeKey, currentEmployee)
                            var checkout = Checkout()
                            checkout = Checkout()
                            // Null when conversion fails or the checkout key is null. The item is
                            // still added, so saleItems.size still rises by one for every checkout
                            // read that succeeds.
                            val checkoutData: Pair<String, Checkout>? = try {
                                checkout = FireModelConverter.fromSnapshot(checkoutDataSnapshot, Checkout::class.java)!!
                                Pair(checkout.key!!, checkout)
                            } catch (e: Exception) {
                                LogUtils.log("GetSaleData() : e " + e.localizedMessage)
                                null
                            }
                            val item = CheckoutMergedSaleItem(saleData, employeeData, checkoutData)
                            saleItems.add(item)
                            LogUtils.log("GetSaleData() in BackgroundTask : " + totalSaleCount + " / " + saleItems.size +
                                    " -> " + DateFormatter2().formatDate((item.sale.second as Sale).sale_at, "yyyy/MM/dd h:mm") +
                                    ' ' + "-> \t " + (item.sale.second as Sale).annotation.toString() +
                                    "\t\t\t : " + item.checkout?.second?.price)
                            // Runs after every merge, with saleItems.size going 1, 2, … up to
                            // totalSaleCount once all reads succeed.
                            checkSaleDataLoaded()
                        }
                    })
                }
                // This path does not call loadEvents itself.
                return
            }
            LogUtils.log("getSaleData : dataSnapshot.size = " + saleItems.size)
            loadEvents(mCurrentCustomerKey, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logger.log(TAG+" : calling setContentView & initCustomerRef")

        // The layout must be set before initCustomerRef, because its callback uses the synthetic
        // views loaderLayout and resultsList.
        setContentView(R.layout.activity_customer_events)

        initCustomerRef()
    }

    private fun initCustomerRef()
    {
        // getQuery builds on this reference, so it must be assigned before any adapter is
        // configured.
        mCustomerRef = mCustomerService.getCustomerReference(mCurrentCustomerKey)
        val listener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val customer = FireModelConverter.fromSnapshot(dataSnapshot, Customer::class.java)

                // The cast throws if the converter returned null.
                setCurrentCustomer(customer as Customer)
                configureVisitList()
                if (SalonMainActivity.useNewMenuBar(this@CustomerEventsActivity))
                    initNewMenu(this@CustomerEventsActivity, null, null, R.id.menu_customer)
                hideLoader(loaderLayout)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // On failure the loader stays visible and no list is configured.
                logger.log("configView : onCancelled : Failed to read value.", databaseError.message)
            }
        }
        // The customer record is read once; configureVisitList then builds the
        // adapter from it.
        mCustomerRef.addListenerForSingleValueEvent(listener)
    }

    private fun configureVisitList() {
        // The isInitialized check is needed because adapter is lateinit. Stopping the old adapter
        // keeps it from receiving updates after it is replaced.
        if (::adapter.isInitialized) {
            adapter.stopListening()
        }

        val query = getQuery()

        val options = FirebaseRecyclerOptions.Builder<Event>().apply {
            setQuery(query, null)
            // With a lifecycle owner set, FirebaseUI starts and stops listening with the
            // activity's lifecycle.
            setLifecycleOwner(this@CustomerEventsActivity)
            setSnapshotParser(object : SnapshotParser<Event> {
                override fun parseSnapshot(snapshot: DataSnapshot): Event {
                    // The cast throws if a snapshot cannot be converted.
                    return FireModelConverter.fromSnapshot(snapshot, Event::class.java) as Event
                }
            })
        }.build()


        adapter = object : FirebaseRecyclerAdapter2<Event, CustomersVisitListHolder>(options) {


            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomersVisitListHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_detail_event, parent, false)

                val host = CustomersVisitListHolder(view)
                // A new listener is made for each holder. The row's item reaches it through
                // setItem in populateViewHolder.
                host.actionListener = object : CustomersVisitListHolder.ActionListener() {

                    override fun onCLick(view: View, key: String?, item: Event?, position: Int) {
                        logger.log(TAG+" : configureVisitList : position :"+position)
                        // Sets screenClosing before leaving, then passes the row key as the "key"
                        // extra.
                        screenClosing = true
                        val intent = Intent(this@CustomerEventsActivity, com.lorbefen.android.ui.CustomerVisitOutlineActivity::class.java )

                        logger.log("configureVisitList : key : "+key)

                        intent.putExtra("key", key)
                        startActivity(intent)
                    }

                    override fun onDeleteClick(view: View, key: String?, item: Event?, position: Int) {

                        // Visits take their salon key from visit_data, other events from
                        // note_data. A null item throws here.
                        val salonKey = if (item!!.isVisit())
                            item!!.visit_data.first
                        else
                            item!!.note_data.first

                        // An empty string means there is no sale whose checkout should be
                        // cancelled.
                        val saleKey = if (item!!.isVisit())
                            item!!.visit_data.second!!.sale_key
                        else
                            ""
                        // The list reloads only after clearEvent succeeds and, for visits with a
                        // sale key, after cancelCheckout also succeeds. If either fails, nothing
                        // reloads.
                        mCustomerService.clearEvent(item, salonKey, 0).success {
                            if (saleKey != "") {
                                mCustomerService.cancelCheckout(saleKey).success {
                                    initEventQueryAndLoad()
                                }
                            } else {
                                initEventQueryAndLoad()
                            }
                        }
                    }

                    override fun onPlayNoteClick(view: View, key: String?, event: Event?, fireNote: FireNote, position: Int) {


                        // Filled in a fixed order: note text, drawing URL, then the formatted note
                        // date.
                        val noteData = ArrayList<String>()
                        noteData.add(fireNote.text)
                        noteData.add(fireNote.drawing_url)
                        noteData.add(mCustomerService.trimAndFormatNoteDate(fireNote.key, mCurrentCustomer))

                        val popup = NoteDialog()

                        popup.setData(noteData)

                        popup.show(supportFragmentManager, "renderNote")
                    }

                    override fun onEditEventClick(httpClient: View, key: String?, event: Event?, position: Int) {

                        logger.log(TAG+" : click edit")
                        val intent = Intent(this@CustomerEventsActivity, CustomerEditEventActivity::class.java)

                        val eventBundle = Bundle()

                        // The event, its key and the current customer travel to the edit screen
                        // under the Global keys.
                        eventBundle.putParcelable(Global.EVENT_DATA_KEY, event)
                        eventBundle.putString(Global.EVENT_ID_KEY, key)

                        eventBundle.putParcelable(Global.CURRENT_CUSTOMER_KEY, mCurrentCustomer)

                        intent.putExtras(eventBundle)

                        startActivity(intent)
                    }

                    // Image clicks are ignored.
                    override fun onImageClick(view: View, key: String?, saleItem: Sale?, position: Int) {

                    }

                    // Redo is disabled and only logs.
                    override fun onClickEventRedo(httpClient: View, key: String?, event: Event?, position: Int) {
                        logger.log("CustomerHistoryActivity : onClickEventRedo : disabled")
                    }
                }

                return host
            }

            override fun populateViewHolder(host: CustomersVisitListHolder?, model: Event?, position: Int) {
                // setItem runs even for a null model, while populateEventHolder is skipped in that
                // case.
                host?.mActionListener?.setItem(model, position)

                logger.log("onCreate : model ; "+model.toString()+" annotation ; "+model?.annotation)

                if (model != null)
                    host?.populateEventHolder(model, position)
            }
        }


        // If resultsList is null, no layout manager, divider, animator or adapter is attached.
        resultsList?.let {
            val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

            it.layoutManager = linearLayoutManager//passing the context and false

            var divider = DividerItemDecoration(it.getContext(),
                    DividerItemDecoration.VERTICAL);

            it.addItemDecoration(divider);

            it.itemAnimator = SlideInDownAnimator().apply {
                // New rows slide in over 250 ms.
                addDuration = 250
            }

            it.adapter = adapter
        }
    }

    private fun getQuery(): com.google.firebase.database.Query {

        // Events are read from the "payments" child of the customer's record, so mCustomerRef must
        // already be set.
        return mCustomerRef.child("payments")
    }

    /**
     * Builds fresh options from a new query and hands them to the existing adapter rather than
     * creating a new one. Called after an event is cleared.
     */
    fun initEventQueryAndLoad()
    {
        val query = getQuery()

        mRecyclerOptions = FirebaseRecyclerOptions.Builder<Event>()
                .setQuery(query, object : SnapshotParser<Event> {

                    override fun parseSnapshot(snapshot: DataSnapshot): Event? {
                        return FireModelConverter.fromSnapshot(snapshot, Event::class.java)
                    }
                })
                .setLifecycleOwner(this)
                .build()

        adapter.updateOptions(mRecyclerOptions)
    }

    // Unselects the anchor view once its popup is dismissed
    private fun anchorPopupListener(anchor: View) = object : EventPopup.Listener {
        // State changes are ignored; only dismissal matters.
        override fun onStateChanged(enabled: Boolean) {}

        override fun onDismissed() {
            anchor.isSelected = false
        }
    }

    // Unselects the menu button once its popup is dismissed
    private fun menuPopupListener(menuButton: View) = object : EventPopup.Listener {
        override fun onStateChanged(enabled: Boolean) {}

        override fun onDismissed() {
            menuButton.isSelected = false
        }
    }

    // Vertical gradient keeping the top color for the first 80% of the height
    private fun createGradientFactory(topColor: Int, bottomColor: Int) = object : ShapeDrawable.ShaderFactory() {
        // Rebuilt for every size. For a height of 200, the top color fills y 0–160 and blends into
        // the bottom color between 160 and 200. CLAMP repeats the edge colors past the ends.
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(0.0f, 0.0f, 0.0f, height.toFloat(), intArrayOf(topColor, topColor, bottomColor),
                    floatArrayOf(0.0f, 0.8f, 1.0f), Shader.TileMode.CLAMP)
        }
    }

    // Loads the customer's thumbnail and, with the new menu bar, derives the header colors from it
    private fun createProfileImageLoader(customer: Customer, requestOptions: RequestOptions) = Runnable {
        requestManager.load(customer.image_url!!.thumb).apply(requestOptions).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // The postponed enter transition resumes on failure as well as on success, so the
                // screen is never left waiting for it.
                supportStartPostponedEnterTransition()
                // Returning false lets Glide go on to handle the target itself.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                supportStartPostponedEnterTransition()
                profileBitmap = getBitmapFromView(profile_image)
                if (SalonMainActivity.useNewMenuBar(this@CustomerEventsActivity)) {
                    headerImage.setImageDrawable(resource)
                    // The palette is generated asynchronously. The palette field is set even when
                    // null, colors are applied only for a non-null palette, and customer info is
                    // shown only on this new-menu-bar path.
                    Palette.Builder(profileBitmap!!).generate {
                        palette = it
                        if (it != null) {
                            applyPalette(it)
                        }
                        showCustomerInfo(customer)
                        profileBitmap = getBitmapFromView(profile_image)
                    }
                }
                return false
            }
        }).into(profile_image)
    }

}
