/*
 * Shows a bottom sheet listing the sales of one day or one week, for either one employee or the
 * whole salon, with each sale joined to its checkout record. onCreate reads the intent args and
 * lets setToolbar2 settle the employee and day model. getSaleData then attaches a live range query
 * on sale_at. Every snapshot clears the merged list and starts one checkout fetch per sale, and
 * the CheckoutLoadListener callbacks fill the list and refresh the RecyclerView once all of them
 * have reported. Adding a sale goes through SaleAddActivity, sometimes after a designer pick, and
 * a successful add makes the activity finish with RESULT_OK.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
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
import com.lorbefen.android.model.CheckoutDurationViewModel
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Sale
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.SaleListAdapter
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.DatabaseValueFetcher
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.DesignerSelectActivityArgs
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.SaleListActivityArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import org.joda.time.DateTime
import java.util.HashMap

/**
 * Serves as the adapter's item click target and as a plain click listener, where onClick handles
 * only add_new_bt.
 */
class SaleListActivity : BaseActivity(), SaleListAdapter.OnItemClickListener,
    View.OnClickListener {


    /**
     * Created in onCreate and handed to SaleListAdapter, so image loads are tied to this
     * activity's lifecycle.
     */
    lateinit var mGlideRequestManager: RequestManager

    /**
     * A null value, or one without yearMonthWeek, means a single day taken from mDayModel. A
     * selected_key of "STAT_SALON_SELECTED" switches the query, the title and the add flow from
     * one employee to the whole salon.
     */
    private var durationViewModel: CheckoutDurationViewModel? = null
    private var saleAdapter: SaleListAdapter? = null

    /**
     * Number of checkout loads the current snapshot is expected to deliver. It is set to the
     * snapshot's child count and lowered by one for each failed load, and the list is shown only
     * once mergedSaleItems reaches it.
     */
    private var saleCount = 0
    /**
     * Incremented after every completed checkout load, whether it succeeded or failed, and read
     * only for the log line. It is not reset when a new snapshot arrives.
     */
    private var completedCount = 0

    /**
     * Latest slideOffset from onSlide. The delayed runnable there compares it with the offset it
     * captured to tell the drag direction.
     */
    private var sheetOffset = 0f

    private var saleRef: DatabaseReference? = null
    /**
     * saleQuery and saleListener together are what detachListeners21 removes in onDestroy, while
     * saleRef only feeds the query.
     */
    private var saleQuery: Query? = null
    private var saleListener: ValueEventListener? = null

    /**
     * Filled lazily by findViewCached.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Taken from App.currentSalon and App.currentEmployee in onCreate. setToolbar2 may replace
     * employee and employeeKey with the employee held in durationViewModel.
     */
    private var salonKey = ""
    private var employee = Employee()
    private var employeeKey = ""

    /**
     * Parsed from the intent on first access and reused after that.
     */
    private val argsLazy by lazy { SaleListActivityArgs.fromIntent(this.intent) }
    private fun getArgs(): SaleListActivityArgs {
        return argsLazy
    }

    fun getCompletedCount(): Int {
        return completedCount
    }

    fun setCompletedCount(completedCount: Int) {
        this.completedCount = completedCount
    }

    fun getSaleCount(): Int {
        return saleCount
    }

    fun setSaleCount(count: Int) {
        saleCount = count
    }

    /**
     * Supplied by the args in onCreate. In week mode setToolbar2 overwrites it with the week's
     * first day, and that is what SaleAddActivity receives as DAY_MODEL.
     */
    lateinit var mDayModel: CheckoutDayModel
    /**
     * The same list instance is given to SaleListAdapter, so it is changed in place (clear, add,
     * remove, sort) and never reassigned; a new instance would not reach the adapter.
     */
    private var mergedSaleItems = arrayListOf<CheckoutMergedSaleItem>()
    /**
     * Set after a sale was added. dismissEditSheet and onBackPressed turn it into RESULT_OK for
     * the caller.
     */
    private var shouldRefresh = false
    /**
     * Bumped on every snapshot. Each CheckoutLoadListener remembers the value it had at creation
     * and ignores its result if a newer snapshot has arrived since then.
     */
    private var loadGeneration = 0

    /**
     * Handles only CheckoutMergedSaleItem data. Items with a checkout key are dropped from the
     * local list, and the adapter is told about the removal and the shifted rows. Items whose
     * checkout key is null or empty, including ones whose checkout failed to parse, are only
     * logged. The next snapshot from the live query rebuilds the whole list.
     */
    override fun onItemClick(v: View, position: Int, data: Any) {
        if (data is CheckoutMergedSaleItem) {
            val mergedSaleModel = data

            val saleKey = mergedSaleModel.sale.first
            val checkoutKey = mergedSaleModel.checkout?.first

            if (!checkoutKey.isNullOrEmpty()) {
                showRetryMessage(saleKey, checkoutKey)

                mergedSaleItems.remove(data)
                saleAdapter?.notifyItemRemoved(position)
                // Rebinds the rows from position onward so they pick up their new positions.
                saleAdapter?.notifyItemRangeChanged(position, mergedSaleItems.size)
            } else {

                LogUtils.log("SaleListActivity : onRemoveBtnClickedListener : $position -> checkoutKey is null or empty")
            }
        }
    }

    /**
     * Called from onItemClick after its own checkout key check, so in practice the toast appears
     * when the salon key, the employee key or the sale key is empty.
     */
    fun showRetryMessage(saleKey: String, checkoutKey: String) {
        // Nothing to report when every key is present
        if (!salonKey.isNullOrEmpty() && !employeeKey.isNullOrEmpty() && saleKey.isNotEmpty() && checkoutKey.isNotEmpty()) return

        val retryMessage = getString(R.string.msg_Try_again_with_check_internet)
        showToast(retryMessage)
    }

    /**
     * Handles the fetch result for one sale's checkout. It is an inner class so it can reach the
     * activity's merged list, counters and loadGeneration.
     */
    inner class CheckoutLoadListener(
        private var saleEntity: Pair<String, Sale>,
        private val checkoutDBRef: DatabaseReference
    ) :
        OnCompleteListener<Any> {
        /**
         * Captured at construction, which happens when fetchCheckout runs for the snapshot that
         * created this listener.
         */
        private val generation = loadGeneration

        override fun onComplete(task: Task<Any>) {
            // A result from an earlier snapshot is dropped without touching the list or the
            // counters.
            if (generation != loadGeneration) return
            val logMessage: String

            if (task.isSuccessful) {

                // The result is read as a map from DatabaseReference to DataSnapshot, and the
                // snapshot is looked up with the same reference the fetcher was built with.
                val map = task.result as Map<*, *>?
                val byEmployee = saleEntity.second.employee_key
                var checkout: Pair<String, Checkout>? = null

                // A missing snapshot leaves checkout null, so the item is still added but carries
                // no checkout data.
                val snapshot = map?.get(checkoutDBRef) as DataSnapshot?
                if (snapshot != null) {
                    var checkoutModel = Checkout()
                    // If the conversion or the key lookup throws, the item gets an empty key and a
                    // default Checkout, and onItemClick later treats it as having no checkout.
                    val checkoutKey: String = try {
                        checkoutModel = FireModelConverter.fromSnapshot(snapshot, Checkout::class.java)!!
                        snapshot.key!!
                    } catch (e: Exception) {
                        ""
                    }
                    checkout = Pair(checkoutKey, checkoutModel)
                }

                // The employee part holds only the sale's employee_key, paired with an empty
                // Employee model.
                val item = CheckoutMergedSaleItem(
                    saleEntity,
                    Pair(byEmployee, Employee()),
                    checkout
                )
                mergedSaleItems.add(item)

                val doneCount = completedCount
                val totalSize = mergedSaleItems.size
                val dateTime =
                    DateFormatter2().formatTimestamp(item.sale.second.sale_at, "yyyy/MM/dd h:mm")
                val annotation = item.sale.second.annotation.toString()
                val price = item.checkout?.second?.price
                logMessage =
                    "SaleAllOnCompleteListener : $doneCount / $totalSize -> $dateTime -> $annotation\t : $price"
            } else {
                logMessage = task.exception.toString()
                // With 5 children and one failed load, saleCount drops to 4, so the list completes
                // when it holds 4 items.
                saleCount--
            }
            LogUtils.log(logMessage)

            // Sorting and the list refresh run only once the merged list holds as many items as
            // the latest snapshot had children, less any loads that failed.
            if (mergedSaleItems.size == saleCount) {

                // Newest sale first
                mergedSaleItems.sortByDescending { it.sale.second.sale_at }

                LogUtils.log("SaleAllOnCompleteListener : DONE " + mergedSaleItems.size + ", " + saleCount)
                updateSaleList()
            }

            // Counted after the completion check, so the log line above shows the count from
            // before this load.
            completedCount++
        }
    }

    // Returns (end, begin) as epoch seconds
    private fun calculateBeginEndTimestamps(): Pair<Double, Double> {
        val endTimeStamp: Double
        val beginTimeStamp: Double



        // Week mode uses the view model's precomputed pair. Day mode spans from local midnight to
        // the next midnight.
        if (durationViewModel != null && durationViewModel?.yearMonthWeek != null) {
            val beginEnd = durationViewModel?.startEndTimeStampPair
            beginTimeStamp = beginEnd?.first ?: 0.0
            endTimeStamp = beginEnd?.second ?: 0.0
        } else {
            // The day fields are parsed as integers; month and day are asserted non-null, and a
            // non-numeric value throws NumberFormatException.
            val year1 = Integer.parseInt(mDayModel.year)
            val month1 = Integer.parseInt(mDayModel.month!!)
            val day1 = Integer.parseInt(mDayModel.day!!)
            // Both ends use the default time zone, so an ordinary day spans 86400 seconds, and a
            // day with a clock change spans an hour more or less.
            val startJodaDateTime =
                DateTime(year1, month1, day1, 0, 0, 0).withTimeAtStartOfDay()
            val endJodaDateTime =
                startJodaDateTime.plusDays(1)

            // The millis are divided as a Long, so any sub-second part is dropped before the value
            // becomes a Double for the query.
            endTimeStamp = (endJodaDateTime.millis / 1000).toDouble()
            beginTimeStamp = (startJodaDateTime.millis / 1000).toDouble()
        }

        LogUtils.log(
            "SaleListActivity() " + "calculateBeginEndAtJoda() : " +
                    DateFormatter2().timestampToDate(endTimeStamp).time + " -> " +


                    DateFormatter2().timestampToDate(beginTimeStamp).time + " "
        )

        // Callers must read first as the end and second as the begin, as getSaleData does.
        return Pair(endTimeStamp, beginTimeStamp)
    }


    /**
     * Starts the live sales query for the current range. The parameter is used only in the
     * employee branch.
     */
    private fun getSaleData(employeeKey: String) {
        val startEnd = calculateBeginEndTimestamps()
        val endTimeStamp = startEnd.first
        val beginTimeStamp = startEnd.second

        LogUtils.log(
            "SaleListActivity : getSaleData : selected_key:" + durationViewModel?.selected_key + " -> " + durationViewModel?.employee?.name
        )

        // Salon mode reads salon_sales under the current salon key, and other modes read
        // employee_sales under the given employee key. Both are ordered by sale_at and bounded
        // inclusively by startAt and endAt, so in day mode a sale stamped exactly at the next
        // midnight is included.
        val q: DatabaseReference? = if (durationViewModel != null && durationViewModel?.selected_key == "STAT_SALON_SELECTED") {
            DataService().rootReference()?.child("salon_sales")?.child(App.currentSalon.key)
        } else {
            DataService().rootReference()?.child("employee_sales")?.child(employeeKey)
        }

        this.saleRef = q
        this.saleQuery =
            this.saleRef?.orderByChild("sale_at")?.startAt(beginTimeStamp)?.endAt(endTimeStamp)
        (findViewCached(R.id.loaderLayout) as ConstraintLayout?)?.let { showLoader(it) }

        // addValueEventListener returns the listener it was given, which is kept for removal.
        // onCancelled leaves the list and the loader as they are.
        saleListener = this.saleQuery?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
            }

            // Runs on every change within the range. Clearing the list and bumping the generation
            // first makes checkout loads still running for the previous snapshot discard their
            // results.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mergedSaleItems.clear()
                loadGeneration++
                saleCount = 0

                // An empty range refreshes at once, because no checkout load would ever reach the
                // completion check.
                if (dataSnapshot.childrenCount.toInt() == 0) {
                    LogUtils.log("getSaleData : dataSnapshot.size = " + mergedSaleItems.size)
                    updateSaleList()
                } else {
                    saleCount = dataSnapshot.childrenCount.toInt()
                    for (childSnapshot in dataSnapshot.children) {

                        // Each child must convert to a Sale and have a key, and a null conversion
                        // throws here.
                        val sale = FireModelConverter.fromSnapshot(childSnapshot, Sale::class.java)!!
                        val saleKey: String = childSnapshot.key!!

                        LogUtils.log(
                            "getSaleData : #" + saleCount + " -> " + DateFormatter2().formatTimestamp(
                                sale.sale_at,
                                "EEEE M/d"
                            ) + " : " + sale.annotation + " "
                        )

                        // Starts one asynchronous checkout fetch per sale. They can complete in
                        // any order, which is why the listener sorts only at the end.
                        fetchCheckout(Pair(saleKey, sale))
                    }
                }
            }
        })
    }

    /**
     * Overwritten by every fetchCheckout call. Each listener keeps its own reference, so the field
     * only holds the last one built.
     */
    private var checkoutDbRef: DatabaseReference? = null

    /**
     * Reads the checkout at salon_checkouts/<salon_key>/<checkout_key>, using the sale's own salon
     * key rather than the activity's.
     */
    private fun fetchCheckout(saleEntity: Pair<String, Sale>) {
        val salonKey: String = saleEntity.second.salon_key
        val checkoutKey: String = saleEntity.second.checkout_key

        checkoutDbRef =
            DataService().rootReference()?.child("salon_checkouts")?.child(salonKey)

                ?.child(checkoutKey)
        val firebaseMultiQuery = DatabaseValueFetcher(checkoutDbRef)
        val task: Task<Any> = firebaseMultiQuery.fetchAll() as Task<Any>


        // The completion listener is attached only when the reference could be built. It is
        // registered with this activity, so the Task API scopes it to the activity's lifecycle.
        checkoutDbRef?.let {
            task.addOnCompleteListener(this, CheckoutLoadListener(saleEntity, it))
        }
    }

    /**
     * Removes the sale listener only when both the query and the listener were set, so nothing
     * happens if getSaleData never attached one.
     */
    private fun detachListeners21() {
        if (this.saleQuery != null && saleListener != null) {
            this.saleQuery!!.removeEventListener(this.saleListener!!)
            LogUtils.log("SaleListActivity : detachListeners() saleListener Detached")
        }
        LogUtils.log("SaleListActivity : detachListeners() ALL Detached")
    }


    /**
     * Must run before getSaleData, because it may switch employeeKey to the view model's employee
     * and, in week mode, rewrites mDayModel. It also fills the title views and wires the back and
     * add buttons.
     */
    private fun setToolbar2() {
        // Outside salon mode, an employee in the view model replaces the App's current employee
        // for the title, the query and adding. Its key is asserted non-null.
        if (durationViewModel != null && durationViewModel?.selected_key != "STAT_SALON_SELECTED"
            && durationViewModel?.employee != null
        ) {
            employee = durationViewModel?.employee!!
            employeeKey = employee.key!!
        }

        LogUtils.log("SaleListisActivity : setToolbar() : ${employee.name} / selectedKey :" + durationViewModel?.selected_key)


        (this.findViewCached(R.id.sale_title_employee_name) as TextView).text =
            if (durationViewModel != null && durationViewModel?.selected_key == "STAT_SALON_SELECTED") App.currentSalon.salon.name
            else employee.name

        // In week mode the title comes from weekTitle, and mDayModel is set to the week's first
        // day.
        if (durationViewModel != null && durationViewModel?.yearMonthWeek != null) {
            val yearMonthWeek = durationViewModel?.yearMonthWeek

            var year = yearMonthWeek?.first ?: 2020
            var month = yearMonthWeek?.second ?: 2
            val week = yearMonthWeek?.third ?: 1
            (this.findViewCached(R.id.sale_title_date) as TextView).text =
                DateFormatter2().weekTitle(year, month, week, this)

            var day = DateFormatter2().firstDayOfWeek(year, month, week)
            if (day <= 0) {
                // The week starts in the previous month
                val firstOfMonth = DateTime().withDate(year, month, 1).withTimeAtStartOfDay()
                // The result is decremented and then subtracted from the 1st. For example, 0
                // becomes -1 and lands on the last day of the previous month, and -2 becomes -3
                // and lands three days before the 1st.
                day--
                val weekStart = firstOfMonth.minusDays(day * -1)

                // Month and year are also taken from the shifted date, so a week starting before
                // the 1st of January moves to the previous year.
                day = weekStart.dayOfMonth
                month = weekStart.monthOfYear
                year = weekStart.year
            }
            mDayModel.year = year.toString()
            mDayModel.month = month.toString()
            mDayModel.day = day.toString()

            LogUtils.log("SaleListActivity : setToolbar : " + mDayModel.year + "-" + mDayModel.month + "-" + mDayModel.day)
        } else {
            val yyyy = "" + mDayModel.year + "-" + mDayModel.month + "-" + mDayModel.day
            // The year is shown only when the day falls outside the current year.
            val ptn = if (mDayModel.year.toInt() != DateTime().year) "yyyy/MMM/d EEE" else "MMM/d EEE"

            (this.findViewCached(R.id.sale_title_date) as TextView).text =
                DateFormatter2().convertFormat(yyyy, "yyyy-MM-dd", ptn)

        }


        // Styles the name with the title weight and the date with the default weight; the
        // TextStyler instances are not kept.
        TextStyler(null, FontWeight.TITLE, this.findViewCached(R.id.sale_title_employee_name) as TextView)
        TextStyler(null, null, this.findViewCached(R.id.sale_title_date) as TextView)

        ViewUtils.applyButtonEffect(this.findViewCached(R.id.backBtn) as ImageView, 400)

        ViewUtils.applyButtonEffect(this.findViewCached(R.id.btn_add) as ImageView, 400)



        (this.findViewCached(R.id.backBtn) as ImageView).setSafeOnClickListener {
            dismissEditSheet()
        }
        (this.findViewCached(R.id.btn_add) as ImageView).setSafeOnClickListener {
            // Salon mode has no single employee, so a designer must be picked first (request 949),
            // and onActivityResult then opens SaleAddActivity for the chosen one.
            if (durationViewModel != null && durationViewModel?.selected_key == "STAT_SALON_SELECTED") {
                DesignerSelectActivityArgs(
                    951,
                    null,
                    null
                ).startForResult(
                    this,
                    949
                )
            } else openAddSale(employee)
        }
    }

    private fun showToast(event: String) {
        toast(event)
    }

    /**
     * Re-renders the list from mergedSaleItems and switches between the list and the empty state,
     * hiding the loader in both branches. It needs the adapter set, which onCreate does right
     * after getSaleData starts the query.
     */
    private fun updateSaleList() {


        (this.findViewCached(R.id.sale_list) as RecyclerView).layoutManager =
            WrapContentLinearLayoutManager(this, 1, false)
        (this.findViewCached(R.id.sale_list) as RecyclerView).setHasFixedSize(false)

        // Stable ids may only be changed while the adapter has no registered observers, which this
        // guard checks.
        if (!(this.findViewCached(R.id.sale_list) as RecyclerView).adapter!!.hasObservers()) {


            (this.findViewCached(R.id.sale_list) as RecyclerView).adapter!!.setHasStableIds(true)
        }
        (this.findViewCached(R.id.sale_list) as RecyclerView).adapter!!.notifyDataSetChanged()

        // The empty state shows no_item_layout and wires add_new_bt with the same salon or
        // employee branching as the toolbar add button.
        if ((this.findViewCached(R.id.sale_list) as RecyclerView).adapter!!.itemCount == 0) {
            hideLoader(this.findViewCached(R.id.loaderLayout) as ConstraintLayout)
            (this.findViewCached(R.id.no_item_layout) as ConstraintLayout).visibility = View.VISIBLE
            (this.findViewCached(R.id.add_new_bt) as LinearLayout).setSafeOnClickListener {
                if (durationViewModel != null && durationViewModel?.selected_key == "STAT_SALON_SELECTED") {
                    DesignerSelectActivityArgs(
                        951,
                        null,
                        null
                    ).startForResult(
                        this,
                        949
                    )
                } else openAddSale(employee)
            }
            ViewUtils.animateCornerRadius(this.findViewCached(R.id.add_new_bt) as LinearLayout, 0.0f, 20.0f)

        } else {
            hideLoader(this.findViewCached(R.id.loaderLayout) as ConstraintLayout)
            (this.findViewCached(R.id.no_item_layout) as ConstraintLayout).visibility = View.GONE
        }
    }


    /**
     * Drives the sheet's look and its BottomSheetBehavior state. It is called from onStateChanged
     * as well as from the activity's own flows.
     */
    private fun setSheetState(state: SheetState) {
        when (state) {
            // A full sheet gets square top corners, icon state 0, and an outside area that fades
            // in over 1000 ms.
            SheetState.EXPANDED -> {
                (this.findViewCached(R.id.all_collapse) as ExpandIconView).setState(0, true)


                ViewUtils.animateCornerRadius(
                    (this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded)) as FrameLayout, 40.0f, 0.0f
                )
                BottomSheetBehavior.from(this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout)
                    .setState(BottomSheetBehavior.STATE_EXPANDED)

                com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(findViewCached(R.id.touch_outside_checkout_edit)!!).toBe{
                        alpha(1.0f)
                    }
                }.start()
            }

            // On multi-pane screens, while SaleAddActivity is open, the sheet slides 220 to the
            // right and shrinks to 95 percent without changing the behavior state.
            SheetState.SHRINKED -> {
                com.github.florent37.kotlin.pleaseanimate.please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(findViewCached(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout).toBe{
                        rightOfItsParent(220.0f)
                        scale(0.95f, 0.95f)
                    }
                }.start()
                (this.findViewCached(R.id.all_collapse) as ExpandIconView).setState(1, true)
                ViewUtils.animateCornerRadius(
                    (this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded)) as FrameLayout, 0.0f, 40.0f
                )

            }

            // Undoes SHRINKED with an overshoot back to the original position and scale, rounds
            // the corners back to 40, and collapses the behavior to its peek height.
            SheetState.COLLAPSED -> {

                com.github.florent37.kotlin.pleaseanimate.please(1000L, OvershootInterpolator()) {
                    animate(findViewCached(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout).toBe{
                        originalPosition()
                        originalScale()
                    }
                }.start()
                com.github.florent37.kotlin.pleaseanimate.please(800L, AccelerateDecelerateInterpolator()) {
                    animate(findViewCached(R.id.touch_outside_checkout_edit)!!).toBe{
                        alpha(1.0f)
                    }
                }.start()
                (this.findViewCached(R.id.all_collapse) as ExpandIconView).setState(1, true)

                ViewUtils.animateCornerRadius(
                    (this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded)) as FrameLayout, 0.0f, 40.0f
                )

                BottomSheetBehavior.from(this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout)
                    .setState(BottomSheetBehavior.STATE_COLLAPSED)

            }

        }
    }


    /**
     * SHRINKED is reached only through openAddSale on multi-pane screens.
     */
    enum class SheetState {
        COLLAPSED, EXPANDED, SHRINKED,
    }


    /**
     * Fades the outside area out over 200 ms, then in the end action turns a pending refresh into
     * RESULT_OK and finishes. The window exit transition is cleared and a slide-down transition is
     * applied instead.
     */
    fun dismissEditSheet() {
        val fadeOut = com.github.florent37.kotlin.pleaseanimate.please(200L, AccelerateDecelerateInterpolator()) {
            animate(findViewCached(R.id.touch_outside_checkout_edit)!!).toBe{
                alpha(0.0f)
            }
        }
        fadeOut.start()
        fadeOut.withEndAction {
            window.exitTransition = null
            if (shouldRefresh) {
                setResult(Activity.RESULT_OK)
                shouldRefresh = false
            }
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this)
        }
    }

    /**
     * Opens SaleAddActivity with the given employee and mDayModel as extras under request 970. On
     * multi-pane screens it first shrinks the sheet aside.
     */
    fun openAddSale(employee: Employee) {


        if (SalonMainActivity.isMultiPane(this)) {
            setSheetState(SheetState.SHRINKED)
        }
        val saleAddReIntent = Intent(this, SaleAddActivity::class.java)
        saleAddReIntent.putExtra("EMPLOYEE_MODEL", employee)
        saleAddReIntent.putExtra("DAY_MODEL", mDayModel)

        startActivityForResult(
            saleAddReIntent,
            970
        )
    }

    /**
     * With RESULT_OK the work depends on the request code. Any other result code only restores the
     * sheet for the screen type.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                949 -> {
                    if (data != null && data.hasExtra("EMPLOYEE_MODEL")) {
                        val selectedEmployee: Employee =
                            data.getSerializableExtra("EMPLOYEE_MODEL") as Employee
                        openAddSale(selectedEmployee)
                    }
                }
                // A finished add re-renders the current list and marks the caller for a refresh
                // before the sheet returns to its normal state.
                970, 971 -> {
                    updateSaleList()
                    shouldRefresh = true

                    if (!SalonMainActivity.isMultiPane(this)) {
                        setSheetState(SheetState.EXPANDED)
                    } else {
                        setSheetState(SheetState.COLLAPSED)
                        ViewUtils.animateCornerRadius(
                            (this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded)) as FrameLayout, 0.0f, 40.0f
                        )
                    }

                }
            }


        } else {
            if (SalonMainActivity.isMultiPane(this)) {
                setSheetState(SheetState.COLLAPSED)
                ViewUtils.animateCornerRadius(
                    (this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded)) as FrameLayout, 0.0f, 40.0f
                )
            } else {
                setSheetState(SheetState.EXPANDED)
            }
        }
    }

    /**
     * The view becomes visible at once, and the fade is added only when animations are enabled in
     * App.
     */
    fun showLoader(view: View) {
        view.visibility = View.VISIBLE
        if (App.isAnimationEnabled()) {
            com.github.florent37.kotlin.pleaseanimate.please(100L, AccelerateDecelerateInterpolator()) {
                animate(view).toBe{
                    alpha(1.0f)
                }
            }.start()
        }

    }

    /**
     * The view is hidden at once, and when animations are enabled it is also animated to alpha 0
     * and invisible.
     */
    fun hideLoader(view: View) {
        view.visibility = View.GONE
        if (App.isAnimationEnabled()) {
            com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator()) {
                animate(view).toBe{
                    alpha(0.0f)
                    invisible()
                }
            }.start()
        }
        LogUtils.log("hideLoader() ")
    }

    /**
     * The order matters: args and App state come first, then setToolbar2, which may switch the
     * employee before getSaleData reads employeeKey, and then the adapter is attached before any
     * snapshot is handled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sale_etc_list)

        ViewUtils.setRippleBackground(this.findViewCached(R.id.backBtn) as ImageView, this)
        (this.findViewCached(R.id.backBtn) as ImageView).setSafeOnClickListener {
            dismissEditSheet()
        }

        mGlideRequestManager = Glide.with(this)

        salonKey = App.currentSalon.key
        employee = App.currentEmployee.employee
        employeeKey = App.currentEmployee.key

        durationViewModel = getArgs().durationViewModel
        mDayModel = getArgs().dayModel

        setToolbar2()
        getSaleData(employeeKey)

        saleAdapter =
            SaleListAdapter(mergedSaleItems, this, this, this, mGlideRequestManager)
        (this.findViewCached(R.id.sale_list) as RecyclerView).adapter = saleAdapter

        val fadeIn = com.github.florent37.kotlin.pleaseanimate.please(800L, OvershootInterpolator()) {
            animate(findViewCached(R.id.touch_outside_checkout_edit)!!).toBe{
                alpha(1.0f)
            }
        }
        fadeIn.start()
        fadeIn.withStartDelay(700L)

        val baseSheetView = this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout
        // Multi-pane screens start collapsed with rounded corners, and single-pane screens start
        // expanded with square corners.
        if (SalonMainActivity.isMultiPane(this)) {
            setSheetState(SheetState.COLLAPSED)
            ViewUtils.animateCornerRadius(
                this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout, 0.0f, 40.0f
            )
        } else {
            setSheetState(SheetState.EXPANDED)
            ViewUtils.animateCornerRadius(
                this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout, 40.0f, 0.0f
            )
        }
        this.findViewCached(R.id.touch_outside_checkout_edit)!!.setSafeOnClickListener {
            dismissEditSheet()
        }

        BottomSheetBehavior.from(this.findViewCached(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout)
            .setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    val fadeAnim = com.github.florent37.kotlin.pleaseanimate.please {
                        animate(findViewCached(R.id.touch_outside_checkout_edit)!!).toBe{
                            alpha(0.0f)
                        }
                    }
                    sheetOffset = slideOffset
                    // Sync the expand icon with the drag direction
                    Handler().postDelayed({
                        // Compares the offset 150 ms later with this call's offset. For example,
                        // rising from 0.30 to 0.42 gives (0.42 - 0.30) × 10 = 1.2, clamped to 1,
                        // for an icon fraction of 1.0. Falling by 0.05 gives -0.5 and a fraction
                        // of 0.25.
                        var fraction = (sheetOffset - slideOffset) * 10
                        if (fraction > 1) {
                            fraction = 1.0f
                        } else if (fraction < -1) {
                            fraction = -1.0f
                        }
                        if (BottomSheetBehavior.from(findViewCached(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout).state
                            == BottomSheetBehavior.STATE_DRAGGING
                        ) {
                            (findViewCached(R.id.all_collapse) as ExpandIconView)
                                .setFraction(fraction * 0.5f + 0.5f, false)
                        }
                    }, 150L)
                    val percentScale = 100f
                    // For offsets below the peek, which are negative toward hidden, this value is
                    // positive: an offset of -0.62 gives 0.62 × 100 / 620 = 0.1.
                    fadeAnim.setPercent(-1 * slideOffset * percentScale / 620)
                    // A second animation is driven by the offset as well; a fully expanded offset
                    // of 1.0 gives 1.0 / 400 × 100 = 0.25.
                    com.github.florent37.kotlin.pleaseanimate.please {
                        animate(findViewCached(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout).toBe{
                            translationY(0.0f)
                            translationX(0.0f)
                            translationZ(0.0f)
                        }
                    }.setPercent(slideOffset / 400 * percentScale)
                    LogUtils.log("onSlide : " + slideOffset * percentScale + " ")
                }

                // Hiding the sheet by drag closes the activity, and the collapsed and expanded
                // states are mirrored into setSheetState.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> dismissEditSheet()
                        BottomSheetBehavior.STATE_COLLAPSED -> setSheetState(SheetState.COLLAPSED)
                        BottomSheetBehavior.STATE_EXPANDED -> setSheetState(SheetState.EXPANDED)
                    }
                }
            })

        val isTablet = ViewUtils.isTablet(this)

        // 620 dp on tablets and 450 dp otherwise, converted to pixels and used as the peek height.
        val sheetWidthValue = when (isTablet) {
            true -> 620.0f
            else -> 450.0f
        }
        BottomSheetBehavior.from(baseSheetView).setPeekHeight(
            ViewUtils.dpToPx(
                sheetWidthValue,
                this
            ).toInt()
        )
    }

    /**
     * The result is set before super.onBackPressed so it is in place when the activity finishes,
     * and dismissEditSheet then runs its fade as well.
     */
    override fun onBackPressed() {
        if (shouldRefresh) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
        dismissEditSheet()

        ActivityTransitions.overrideSlideDownTransition(this)
    }

    /**
     * Stops the live query so its callbacks no longer reach this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        detachListeners21()
    }


    override fun onClick(p0: View?) {
        val v = p0
        when (v?.id) {
            R.id.add_new_bt -> {
                if (durationViewModel != null && durationViewModel?.selected_key == "STAT_SALON_SELECTED") {
                    DesignerSelectActivityArgs(
                        951,
                        null,
                        null
                    ).startForResult(
                        this,
                        949
                    )
                } else openAddSale(employee)
            }
        }
    }

    override fun onNavigateUp(): Boolean {
        return super.onNavigateUp()
    }





    /**
     * Logs the screen view with the salon key captured in onCreate.
     */
    override fun onResume() {
        super.onResume()
        App.logScreenView(
            ScreenName.sale_list,
            this@SaleListActivity,
            salonKey
        )

    }


    /**
     * Caches lookups by id in viewCache. A null result is stored too, but because a null entry
     * reads as missing, it is looked up again on the next call.
     */
    fun findViewCached(i: Int): View? {
        if (this.viewCache == null) {
            this.viewCache = HashMap()
        }
        var view = this.viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            this.viewCache!![i] = view
        }
        return view
    }

}
