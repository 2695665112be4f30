/*
 * Displays one customer asset of type prepaid, ticket or fund in a collapsing card, lists its log
 * entries below, and lets the user open an editor for it. onCreate seeds the employee, customer
 * and view model from the intent arguments. Each onResume fetches the current asset or customer
 * record, redraws the card in the callback and only then calls loadLogs. loadLogs attaches a value
 * listener that refills the logs list shared with the adapter; the listener is removed on pause,
 * on destroy and before each new attachment. Pulling the sheet down drives an animation and
 * finishes the activity when the pull completes.
 */
package com.lorbefen.android

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.CustomerPairCallback
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerAssetLog
import com.lorbefen.android.model.CustomerAssetViewModel
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.progressbarControl.CircleProgressBar
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.AssetLogAdapter
import com.lorbefen.android.utils.AssetDetailArgs
import com.lorbefen.android.utils.AssetEditActivityArgs
import com.lorbefen.android.utils.CardLayout
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ProductCategory
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.github.florent37.kotlin.pleaseanimate.please
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import kotlin.collections.reverse
import ooo.oxo.library.widget.PullBackLayout
import java.util.ArrayList

/**
 * Shows one customer asset (prepaid, ticket or reserved fund) together with its log entries.
 */
class AssetDetailActivity : BaseActivity(), AssetLogAdapter.SheetCallback, PullBackLayout.Callback {
    /**
     * Parsed from the launching intent on first access; onCreate reads employee, customer and
     * viewModel from it.
     */
    private val args: AssetDetailArgs by lazy { AssetDetailArgs.fromIntent(intent) }

    /**
     * Animation built in onPullStart and driven by onPull; it stays null until the first pull
     * starts.
     */
    private var animator: PleaseAnim? = null
    private var employee: Employee = Employee()
    private var customer: Customer = Customer()
    private var salon: Salon = Salon()
    /**
     * Asset being shown. Its asset_type picks the branch in onCreate, onResume, updateCardUI2 and
     * loadLogs. The prepaid and ticket callbacks replace it with a model built from the fetched
     * record.
     */
    private var viewModel: CustomerAssetViewModel = CustomerAssetViewModel()

    private var logAdapter: AssetLogAdapter? = null
    /**
     * Query and listener are set together by loadLogs, so detachListeners2 can remove the listener
     * from the same query it was added to.
     */
    private var logQuery: Query? = null

    private var logListener: ValueEventListener? = null

    /**
     * loadLogs clears and refills this same instance rather than assigning a new list, then
     * notifies the adapter this list was passed to.
     */
    private var logs: ArrayList<CustomerAssetLog> = ArrayList()


    /**
     * Applies TextStyler with no style arguments to the six card text views; each card branch
     * calls it after setting their texts.
     */
    private fun bindTextViews() {


        TextStyler(null, null, findViewById<TextView>(R.id.type_desc))

        TextStyler(null, null, findViewById<TextView>(R.id.title_value))

        TextStyler(null, null, findViewById<TextView>(R.id.sub_value))

        TextStyler(null, null, findViewById<TextView>(R.id.main_text))

        TextStyler(null, null, findViewById<TextView>(R.id.sub_text))

        TextStyler(null, null, findViewById<TextView>(R.id.headerText))


    }

    /**
     * Removes the log listener from its query only when both exist. It is called before every new
     * attachment in loadLogs and from onPause and onDestroy. Both fields keep their values after
     * removal.
     */
    private fun detachListeners2() {

        if (logListener != null && logQuery != null) {
            logQuery!!.removeEventListener(logListener!!)
            LogUtils.log("AssetDetailActivity : detachListeners() mLogListener Detached")
        }

        LogUtils.log("AssetDetailActivity : detachListeners() ALL Detached")

    }


    /**
     * This function controls the behaviors of the AppBarLayout
     */
    private fun setupAppBarListener() {
        // Fades the card and header as the app bar collapses, and marks the card selected whenever
        // the bar is not fully expanded.
        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            private var scrollRange = -1
            private var scrollFraction = 100f

            init {
                please(300L, AccelerateDecelerateInterpolator()) {
                    animate(findViewById<Toolbar>(R.id.toolbar_sale_daily)).toBe{ alpha(0f) }
                }
            }

            // driven by the collapse fraction of the app bar
            private val cardAnimator = please {
                animate(findViewById<CardLayout>(R.id.card_layout)).toBe{ alpha(0f) }
                animate(findViewById<RelativeLayout>(R.id.header)).toBe{ alpha(0f) }
            }

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

                // The total scroll range is read once, on the first offset callback, and reused
                // for every later offset.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 down to minus the range, so this is 0 when expanded
                // and 1 when fully collapsed; for example, range 300 and offset -60 give 0.2.
                scrollFraction = verticalOffset * -1f / scrollRange

                // The animation gets three times the collapse fraction: 0.2 collapse sets it to
                // 0.6, and from a third of the range on the value is 1 or more.
                cardAnimator.setPercent(scrollFraction * 3f)

                // The card is selected as soon as the bar has moved at all from fully expanded.
                findViewById<CardLayout>(R.id.card_layout).isSelected = scrollFraction > 0f


            }


        })

    }


    /**
     * Fetches the current record for the asset type. In the callback it fills the card, decides
     * whether the card opens the editor, and then starts loadLogs, so logs load only after a
     * successful fetch. Nothing is drawn when the customer has no key, the fetch fails, or the
     * type matches no branch.
     */
    fun updateCardUI2() {

        // the view model the request is made for; the callbacks may replace viewModel
        val model = viewModel

        if (viewModel.asset_type == ProductCategory.prepaid) {

            // The prepaid key is read from the model captured above; if it is null, the !! throws
            // before any request is sent.
            customer.key?.let { customerKey ->

                FirebaseInterface(this).getPrepaid(this, null, customerKey, model.prepaid?.key!!, object : ResultCallback {

                    override fun onResult(success: Boolean, result: Any?) {
                        if (success) {

                            val prepaid = result as Prepaid
                            // From here on, viewModel holds the model built from the fetched
                            // prepaid, and the click handlers below pass that model to openEditor.
                            viewModel = CheckoutHelper().fromPrepaid(prepaid)

                            findViewById<ImageView>(R.id.asset_icon).setImageDrawable(
                                ViewUtils.getDrawableCompat(this@AssetDetailActivity, R.drawable.ic_prepayment)
                            )

                            findViewById<TextView>(R.id.type_desc).text = getString(R.string.value_remains_common)


                            findViewById<TextView>(R.id.title_value).text = ViewUtils.formatCurrency(viewModel.main_value ?: 0.0)
                            findViewById<TextView>(R.id.sub_value).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.sub_value).text = ViewUtils.formatCurrency(viewModel.sub_value ?: 0.0)

                            findViewById<TextView>(R.id.main_text).text = viewModel.main_text

                            // A prepaid with no removed_reason is shown as active. Any non-empty
                            // reason strikes the text through, dims the card to 0.3 and leaves its
                            // click handler empty.
                            if (prepaid.removed_reason.isNullOrEmpty()) {

                                LogUtils.log("AssetDetailActivity : updateCardUI() : PREPAID NORMAL CASE")

                                // Masking with the inverse clears only the strike-through bit and
                                // keeps the other paint flags; the removed case sets the bit with
                                // or.
                                findViewById<TextView>(R.id.main_text).paintFlags =
                                    findViewById<TextView>(R.id.main_text).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                                findViewById<TextView>(R.id.main_text).alpha = 1F
                                findViewById<CardLayout>(R.id.card_layout).alpha = 1F


                                findViewById<CardLayout>(R.id.card_layout).setSafeOnClickListener {
                                    openEditor(viewModel)
                                }


                            } else {

                                LogUtils.log("AssetDetailActivity : updateCardUI() : PREPAID EXPIRED CASE")

                                findViewById<TextView>(R.id.main_text).paintFlags =
                                    findViewById<TextView>(R.id.main_text).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                findViewById<TextView>(R.id.main_text).alpha = 0.3F
                                findViewById<CardLayout>(R.id.card_layout).alpha = 0.3F


                                // a removed prepaid can no longer be edited
                                findViewById<CardLayout>(R.id.card_layout).setSafeOnClickListener {
                                }

                            }


                            // Styles the text views only after all their texts and flags are set.
                            bindTextViews()
                            findViewById<CardLayout>(R.id.card_layout).requestLayout()


                            CheckoutHelper().bindExpiry(
                                findViewById(R.id.sub_text),
                                findViewById(R.id.sub_text_warning),
                                prepaid.expired_at
                            )

                            // Logs are attached only once the card has been filled from a
                            // successful fetch.
                            loadLogs()

                        }
                    }

                })

            }


        } else if (viewModel.asset_type == ProductCategory.ticket) {

            customer.key?.let { customerKey ->

                FirebaseInterface(this).getTicket(this, null, customerKey, model.ticket?.key!!, object : ResultCallback {

                    override fun onResult(success: Boolean, result: Any?) {
                        if (success) {

                            val ticket = result as Ticket
                            // Same flow as the prepaid branch, but values are shown as counts
                            // instead of currency.
                            viewModel = CheckoutHelper().fromTicket(ticket)

                            findViewById<ImageView>(R.id.asset_icon).setImageDrawable(
                                ViewUtils.getDrawableCompat(this@AssetDetailActivity, R.drawable.ic_tickets)
                            )

                            findViewById<TextView>(R.id.type_desc).text = getString(R.string.value_remains_common)


                            // Counts are shown as whole numbers: main_value 4.0 becomes 4 in
                            // value_times_s, and a missing value becomes 0.
                            findViewById<TextView>(R.id.title_value).text =
                                String.format(getString(R.string.value_times_s), viewModel.main_value?.toInt() ?: 0)

                            findViewById<TextView>(R.id.sub_value).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.sub_value).text =
                                String.format(getString(R.string.value_times_s), viewModel.sub_value?.toInt() ?: 0)

                            findViewById<TextView>(R.id.main_text).text = viewModel.main_text


                            // && binds tighter than ||, so the card is dimmed when no uses remain
                            // or when a removal reason is present. For example, main_value 0.0
                            // with no reason is dimmed but stays editable.
                            if (viewModel.main_value == 0.0 || viewModel.ticket?.removed_reason != null && viewModel.ticket?.removed_reason!!.isNotEmpty()) {

                                LogUtils.log("AssetDetailActivity : updateCardUI() : EXPIRED CASE")

                                findViewById<TextView>(R.id.main_text).paintFlags =
                                    findViewById<TextView>(R.id.main_text).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                findViewById<TextView>(R.id.main_text).alpha = 0.3F
                                findViewById<CardLayout>(R.id.card_layout).alpha = 0.3F


                                // a removed ticket can no longer be edited; a used up one still can
                                if (!viewModel.ticket?.removed_reason.isNullOrEmpty()) {
                                    // edit_layout is hidden only when there is a removal reason.
                                    // Both other ticket cases set it visible again, so its state
                                    // follows the latest fetch.
                                    findViewById<RelativeLayout>(R.id.edit_layout).visibility = View.GONE

                                    findViewById<CardLayout>(R.id.card_layout).setSafeOnClickListener {

                                    }

                                } else {
                                    findViewById<RelativeLayout>(R.id.edit_layout).visibility = View.VISIBLE

                                    findViewById<CardLayout>(R.id.card_layout).setSafeOnClickListener {
                                        openEditor(viewModel)
                                    }

                                }


                            } else {

                                LogUtils.log("AssetDetailActivity : updateCardUI() : NORMAL CASE")

                                findViewById<TextView>(R.id.main_text).paintFlags =
                                    findViewById<TextView>(R.id.main_text).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                                findViewById<TextView>(R.id.main_text).alpha = 1F
                                findViewById<CardLayout>(R.id.card_layout).alpha = 1F


                                findViewById<RelativeLayout>(R.id.edit_layout).visibility = View.VISIBLE
                                findViewById<CardLayout>(R.id.card_layout).setSafeOnClickListener {
                                    openEditor(viewModel)
                                }

                            }


                            bindTextViews()


                            CheckoutHelper().bindExpiry(
                                findViewById(R.id.sub_text),
                                findViewById(R.id.sub_text_warning),
                                ticket.expired_at
                            )

                            // As in the prepaid branch, log loading starts only after the ticket
                            // card is drawn.
                            loadLogs()

                        }
                    }

                })

            }


        } else if (viewModel.asset_type == ProductCategory.fund) {

            // Fund branch reads the customer record instead of an asset record, because the shown
            // value comes from customer.fund.
            customer.key?.let { customerKey ->

                FirebaseInterface(this).getCustomer(object : CustomerPairCallback {
                    override fun onResult(success: Boolean, pair: CustomerPair?) {

                        if (success) {

                            try {
                                // A null pair or customer throws inside the try and is only
                                // logged; the previous customer is kept and the card is still
                                // filled.
                                setCustomer(pair?.customer!!)
                            } catch (ex: Exception) {
                                LogUtils.log("ReceiptActivity : getCheckoutData() Customer: Exception : :" + ex.localizedMessage)
                            }

                            // model is the instance viewModel held when the request was made; this
                            // branch does not replace viewModel, so title_value below shows this
                            // fund.
                            viewModel.main_value = customer.fund

                            findViewById<ImageView>(R.id.asset_icon).setImageDrawable(
                                ViewUtils.getDrawableCompat(this@AssetDetailActivity, R.drawable.ic_reserves)
                            )

                            findViewById<TextView>(R.id.type_desc).text = getString(R.string.value_remains_common)

                            findViewById<TextView>(R.id.title_value).text = ViewUtils.formatCurrency(model.main_value ?: 0.0)
                            // The fund card has no second value and no sub text, so both views are
                            // hidden even though their texts are still set.
                            findViewById<TextView>(R.id.sub_value).visibility = View.GONE
                            findViewById<TextView>(R.id.sub_value).text = ViewUtils.formatCurrency(model.sub_value ?: 0.0)

                            findViewById<TextView>(R.id.main_text).text = model.main_text

                            findViewById<TextView>(R.id.sub_text).visibility = View.GONE
                            findViewById<TextView>(R.id.sub_text).text = model.sub_text

                            findViewById<CardLayout>(R.id.card_layout).setSafeOnClickListener {
                                openEditor(viewModel)
                            }


                            bindTextViews()
                            // Fund logs are keyed by customer.key, which setCustomer above may
                            // have just updated.
                            loadLogs()

                        }

                    }

                }, this, null, App.getCurrentSalonPair().key, customerKey)


            }

        }


    }


    /**
     * Tells the adapter that the whole list may have changed; the log line records the current
     * count.
     */
    fun updateLogs() {

        LogUtils.log("updateLogs : " + logs.size)

        logAdapter?.notifyDataSetChanged()

    }


    /**
     * Any OK result from a started activity, such as the editor opened by openEditor, becomes this
     * activity's own result, so its caller also sees RESULT_OK. Other results leave this
     * activity's result unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asset_detail)

        Glide.with(applicationContext)

        DataService().rootRefGetter()

        salon = App.getCurrentSalonPair().salon

        // Employee and customer fall back to the logged-in employee and an empty Customer when the
        // intent carries none.
        employee = args.employee ?: App.getLoggedEmployee().employee

        customer = args.customer ?: Customer()

        // Unlike the two fields above, the view model is taken from the arguments with no
        // fallback.
        viewModel = args.viewModel

        // Enlarges the back button's touch area by 50 before the button is wired to finish.
        ViewUtils.expandTouchArea(findViewById<ImageView>(R.id.backBtn), 50)

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener { finish() }

        findViewById<AppBarLayout>(R.id.app_bar_layout).isNestedScrollingEnabled = false

        findViewById<RecyclerView>(R.id.eventList).layoutManager =
            WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // logs is still empty at this point, so the cache size set here is 0.
        findViewById<RecyclerView>(R.id.eventList).setItemViewCacheSize(logs.size)
        findViewById<RecyclerView>(R.id.eventList).isDrawingCacheEnabled = true
        findViewById<RecyclerView>(R.id.eventList).setHasFixedSize(false)
        // The adapter receives the logs list itself; loadLogs updates that list in place.
        logAdapter = AssetLogAdapter(viewModel, logs, this, this)
        // With stable ids, the adapter can keep item views across the notifyDataSetChanged calls
        // made in updateLogs.
        logAdapter!!.setHasStableIds(true)
        findViewById<RecyclerView>(R.id.eventList).adapter = logAdapter

        ViewUtils.setCornerRadii(findViewById<CoordinatorLayout>(R.id.rounded_sheet_layout), 0F, 0F)

        setupAppBarListener()


        // The title is chosen by asset type; any other type leaves title_text as the layout
        // defines it.
        if (viewModel.asset_type == ProductCategory.prepaid) {
            findViewById<TextView>(R.id.title_text).text = getString(R.string.title_prepaid) + " " + getString(R.string.title_Detailes)
        } else if (viewModel.asset_type == ProductCategory.ticket) {
            findViewById<TextView>(R.id.title_text).text = getString(R.string.title_ticket) + " " + getString(R.string.title_Detailes)
        } else if (viewModel.asset_type == ProductCategory.fund) {
            findViewById<TextView>(R.id.title_text).text = getString(R.string.title_Reserved_fund) + " " + getString(R.string.title_Detailes)
        }

        findViewById<TextView>(R.id.title_sub_text).text = customer.name


        TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.title_text))
        TextStyler(null, null, findViewById<TextView>(R.id.title_sub_text))


        // Registers this activity for onPullStart, onPull, onPullCancel and onPullComplete.
        findViewById<PullBackLayout>(R.id.pull_back_layout).setCallback(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        detachListeners2()
    }

    /**
     * The listener is removed on every pause; onResume attaches it again through updateCardUI2
     * once the fetch succeeds.
     */
    override fun onPause() {
        super.onPause()
        detachListeners2()
    }

    /**
     * Each resume records the screen for the asset type and fetches the card again, which also
     * attaches the log listener again.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.log("AssetDetailActivity : onResume")


        if (viewModel.asset_type == ProductCategory.prepaid) {
            App.prepareLogs(
                ScreenName.prepaid_logs,
                this,
                App.getCurrentSalonPair().key
            )


        } else if (viewModel.asset_type == ProductCategory.ticket) {
            App.prepareLogs(
                ScreenName.ticket_logs,
                this,
                App.getCurrentSalonPair().key
            )

        } else if (viewModel.asset_type == ProductCategory.fund) {
            App.prepareLogs(
                ScreenName.point_logs,
                this,
                App.getCurrentSalonPair().key
            )

        }

        updateCardUI2()

    }

    /**
     * Starts the editor with request code 980 and passes along the employee and customer; its OK
     * result is handled by onActivityResult.
     */
    fun openEditor(item: CustomerAssetViewModel) {
        AssetEditActivityArgs(
            item,
            employee,
            customer,
            false,
            null
        ).startForResult(this, 980)
    }

    /**
     * Fades the view in over 100 ms; a start action makes it visible.
     */
    fun showLoader(view: View) {
        val animation = please(100L, AccelerateDecelerateInterpolator()) {
            animate(view).toBe{ alpha(1f) }
        }
        animation.start()
        animation.withStartAction { view.visibility = View.VISIBLE }
    }


    /**
     * Builds the log query for the asset type, ordered by created_at. Prepaid and ticket logs are
     * looked up by the asset key, and fund logs by the customer key.
     */
    fun loadLogs() {


        LogUtils.log("getLogs() : asset_type: " + viewModel.asset_type.name)


        // Removing the previous listener first keeps repeated resumes from stacking listeners on
        // the query.
        detachListeners2()


        if (viewModel.asset_type == ProductCategory.prepaid) {

            logQuery = DataService().prepaidLogs(viewModel.prepaid?.key)?.orderByChild("created_at")

        } else if (viewModel.asset_type == ProductCategory.ticket) {

            logQuery = DataService().ticketLogs(viewModel.ticket?.key)?.orderByChild("created_at")


        } else if (viewModel.asset_type == ProductCategory.fund) {

            LogUtils.log("getLogs() : asset_type: " + viewModel.asset_type.name + " ->  FUND : " + customer.name + " -> " + customer.key)


            logQuery = DataService().pointLogs(customer.key)?.orderByChild("created_at")

        }


        // keepSynced keeps this query's data synced in the local cache while the listener below is
        // active.
        logQuery?.keepSynced(true)


        logListener = object : ValueEventListener {

            override fun onCancelled(error: DatabaseError) {

            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // A missing or empty result leaves the current list as it is, but the adapter is
                // still notified below.
                if (dataSnapshot.exists()) {

                    logs.clear()
                    for (data in dataSnapshot.children) {

                        var customerAssetLog: CustomerAssetLog = CustomerAssetLog()
                        try {

                            val fireModel = FireModelConverter.fromSnapshot(
                                data,
                                CustomerAssetLog::class.java
                            )

                            customerAssetLog = fireModel!! as CustomerAssetLog


                        } catch (e: Exception) {
                            // an entry that cannot be parsed is listed as an empty log
                        }

                        LogUtils.log("getLogs : #${logs.size} -> " + customerAssetLog.desc)

                        logs.add(customerAssetLog)


                    }

                    // Children arrive in ascending created_at order, so reversing the list puts
                    // the newest entry first.
                    logs.reverse()
                }
                updateLogs()
            }
        }

        // Firebase calls onDataChange once with the current data and again on each change, until
        // detachListeners2 removes the listener.
        logQuery?.addValueEventListener(logListener!!)

    }

    /**
     * Fades the view out over 300 ms and sets it to GONE only when the fade ends, so the view
     * stays in the layout while it fades.
     */
    fun hideLoader(view: View) {
        val animation = please(300L, AccelerateDecelerateInterpolator()) {
            animate(view).toBe{ alpha(0f) }
        }
        animation.start()
        animation.withEndAction {

            view.visibility = View.GONE

        }

        LogUtils.log("hideLoader() ")
    }


    /**
     * A cancelled pull sets the sheet's radii back to (48, 0) from the (0, 48) used while pulling.
     */
    override fun onPullCancel() {

        ViewUtils.setCornerRadii(findViewById<CoordinatorLayout>(R.id.rounded_sheet_layout), 48f, 0f)

    }


    override fun onPullStart() {

        // clipToOutline makes the sheet's content follow its rounded outline while it is pulled.
        findViewById<CoordinatorLayout>(R.id.rounded_sheet_layout).clipToOutline = true
        ViewUtils.setCornerRadii(findViewById<CoordinatorLayout>(R.id.rounded_sheet_layout), 0F, 48f)

        // with isTablet the sheet itself is scaled as well
        val setup: PleaseAnim.() -> Unit = if (SalonMainActivity.isTablet(this)) {
            {
                animate(findViewById<ImageView>(R.id.backBtn)).toBe{
                    rotated(90f)
                    scale(0f, 0f)
                }
                animate(findViewById<ImageView>(R.id.progressCircleClose)).toBe{
                    scale(1f, 1f)
                    alpha(1f)
                }
                animate(findViewById<CoordinatorLayout>(R.id.rounded_sheet_layout)).toBe{
                    scale(0.9f, 0.9f)
                }
            }
        } else {
            {
                animate(findViewById<ImageView>(R.id.backBtn)).toBe{
                    rotated(90f)
                    scale(0f, 0f)
                }
                animate(findViewById<ImageView>(R.id.progressCircleClose)).toBe{
                    scale(1f, 1f)
                    alpha(1f)
                }
            }
        }

        // The animator is replaced at every pull start and is then driven by onPull.
        animator = please { setup() }

    }

    override fun onPull(pullProgress: Float) {

        // Pull distance as a fraction of the app bar height; for example, 50 px over a 500 px bar
        // gives 0.1, which becomes progress 100000, animator percent 1000 and progress bar value
        // 100000.
        val processed: Float = pullProgress / findViewById<AppBarLayout>(R.id.app_bar_layout).height
        val progress = processed * 1000000

        animator?.setPercent(progress / 100)

        // The safe call skips setting the progress if the layout has no progressCircle.
        findViewById<CircleProgressBar>(R.id.progressCircle)?.progress = progress.toInt()

    }

    override fun onPullComplete() {

        // Finishes the activity and runs its return transition, if one is set.
        supportFinishAfterTransition()
    }

    /**
     * Accessors for the state the callbacks read and replace; setCustomer is how the fund branch
     * stores the fetched customer.
     */
    fun setViewModel(value: CustomerAssetViewModel) {
        viewModel = value
    }

    fun setCustomer(value: Customer) {
        customer = value
    }

    fun getCustomer(): Customer {
        return customer
    }

    fun getViewModel(): CustomerAssetViewModel {
        return viewModel
    }

    /**
     * Returns the same list instance that loadLogs fills and the adapter was given, not a copy.
     */
    fun getLogs2(): ArrayList<CustomerAssetLog> {

        return logs

    }

}
