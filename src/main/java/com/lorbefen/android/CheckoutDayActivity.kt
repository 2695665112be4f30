package com.lorbefen.android

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import background.task.BackgroundTask
import background.task.TaskCallback
import background.task.TaskRunner
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Sale
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.utils.LogUtils
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import com.github.florent37.kotlin.pleaseanimate.core.Expectations
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

/**
 * 社員の一日分のイベントとセールを、それぞれのチェックアウトと組にして読み込む画面.
 */
open class CheckoutDayActivity : AppCompatActivity() {

    internal var mEmployee: String = ""

    internal lateinit var mEmployeeObj: Employee

    /** 読み込んだイベント数 */
    var checkoutCount: Int = 0

    var saleCheckoutRef: Query? = null
    var dialogEventRef: Query? = null

    /** このセクションに対する予想されたSale総数. */
    var expectedSaleCount: Int = 0

    /**
     * セールとチェックアウトの組.
     */
    private val mergedSaleItems = ArrayList<CheckoutMergedSaleItem>()

    /** バックグラウンド読み込みの結果 */
    private val dayModels = ArrayList<CheckoutDayModel>()

    /**
     * イベントとチェックアウトの組.
     */
    private val groupedItems = ArrayList<CheckoutMergedEventItem>()

    /**
     * Nothing in this class adds to dayModels, so clearing it only resets that list.
     */
    fun clearDayModels() {
        getDayModels(this).clear()
    }

    fun hideLoader(layout: ConstraintLayout) {
        layout.visibility = View.GONE
    }

    /**
     * 読み込みが終わったときに呼ばれる.
     */
    private fun updateRecyclerView() {
        // The layout may not contain loaderLayout, so the null check avoids a crash.
        val loaderLayout = findViewById<ConstraintLayout>(R.id.loaderLayout)
        if (loaderLayout != null) {
            hideLoader(loaderLayout)
        }
    }

    /**
     * 社員のイベント一覧を受け取り、チェックアウトがあるイベントはチェックアウトも読み込む.
     */
    class EventsDataListener(val activity: CheckoutDayActivity, val startTime: Long) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            activity.clearDayModels()
            getGroupedItems(activity).clear()

            // childrenCount is a Long. It is narrowed to Int for comparison with list sizes.
            activity.checkoutCount = dataSnapshot.childrenCount.toInt()
            LogUtils.logger.log("CheckoutDayActivity : getEmployeeEventData : onDataChange : Num of Events : " + activity.checkoutCount)

            // With zero events no loader runs, so the loader view is hidden here directly.
            if (activity.checkoutCount == 0) {
                LogUtils.logger.log("CheckoutDayActivity : getEmployeeEventData() : Empty Employee Event ")
                invokeUpdateRecyclerViewWrapper(activity)
            } else {
                // The count must be set before the loader starts, because every completion check
                // compares groupedItems.size against it.
                TaskRunner.loadUsing(activity, EventListLoader(this, dataSnapshot), EventLoadCallback())
            }
            LogUtils.logger.log("CheckoutDayActivity : getEmployeeEventData : mEvents:" + activity.checkoutCount)
        }

        /**
         * 説明 : バックグランドでイベントごとのエントリを作成する.
         * チェックアウトがあるイベントは CheckoutFetchListener が非同期でチェックアウトを読み込む.
         */
        class EventListLoader(val listener: EventsDataListener, val dataSnapshot: DataSnapshot) : BackgroundTask<ArrayList<CheckoutDayModel>> {

            @Throws(Exception::class)
            override fun loadEvents(): ArrayList<CheckoutDayModel> {

                // ログ用の処理済み件数
                val index = Ref.IntRef()
                index.element = 0

                for (snapshot in dataSnapshot.children) {
                    val model = Ref.ObjectRef<Event>()
                    model.element = Event()
                    val key = Ref.ObjectRef<String>()
                    key.element = ""
                    try {
                        // A child that fails to convert is still counted in checkoutCount. It is
                        // replaced by an empty Event stamped with the current time in seconds, so
                        // the total can still be reached.
                        model.element = FireModelConverter.convert(snapshot, Event::class.java)!! as Event
                        key.element = snapshot.key!!
                    } catch (e: Exception) {
                        model.element = Event()
                        model.element.begin_at = System.currentTimeMillis() / 1000
                        key.element = snapshot.key!!
                        LogUtils.logger.log("CheckoutDayActivity : getEmployeeEventData() in Background : Error : " + key.element + " ->" + e.localizedMessage)
                    }

                    val spaKey = model.element.salon_key
                    // The `!!` throws when checkout_key is null, which ends the background loop
                    // early and reaches EventLoadCallback.onError. An empty key means the event
                    // has no checkout.
                    val cKey = model.element.checkout_key!!

                    if (cKey.isEmpty()) {
                        // チェックアウトがありません.すぐにエントリを追加します.
                        val entry = CheckoutMergedEventItem()
                        entry.event = Pair(key.element, model.element)
                        getGroupedItems(listener.activity).add(entry)
                        // The same completion test as in CheckoutFetchListener. It is needed here
                        // because when every event lacks a checkout, no fetch callback runs to
                        // finish the load.
                        if (getGroupedItems(listener.activity).size == listener.activity.checkoutCount) {
                            LogUtils.logger.log("MonthCheckoutActivity() : getEmployeeEventData() : get Checkout : DONE #" + index.element + " / " + listener.activity.checkoutCount + " -> " + getGroupedItems(listener.activity).size)
                            val ms = System.currentTimeMillis() - listener.startTime
                            val t = ms.toDouble() / 1000
                            LogUtils.logger.log("PerformanceCheck : MonthCheckoutActivity() END : Performance Duration: $t sec")
                            invokeUpdateRecyclerViewWrapper(listener.activity)
                        }
                        index.element = index.element + 1
                    } else {
                        // チェックアウトがあります.非同期でそれをフェッチ.
                        listener.activity.dialogEventRef = DataService().salonVisitCheckoutRef(spaKey, cKey)
                        listener.activity.dialogEventRef?.keepSynced(true)
                        listener.activity.dialogEventRef?.addValueEventListener(CheckoutFetchListener(key, model, this, index))
                    }

                }
                // Returns dayModels, which this loop never fills, so the callback receives an
                // empty list. The merged results live in groupedItems.
                return getDayModels(listener.activity)
            }

            /**
             * Key and event are held in Ref boxes so that each asynchronous callback keeps the
             * pair for its own event. index counts callbacks and is only logged.
             */
            class CheckoutFetchListener(val keyRef: Ref.ObjectRef<String>, val eventRef: Ref.ObjectRef<Event>, val loader: EventListLoader, val index: Ref.IntRef) : ValueEventListener {
                /**
                 * A cancelled fetch adds no entry, so the count cannot reach checkoutCount. The
                 * loader view is hidden here instead.
                 */
                override fun onCancelled(databaseError: DatabaseError) {
                    val activity = loader.listener.activity
                    val loaderLayout = activity.findViewById<ConstraintLayout>(R.id.loaderLayout)
                    if (loaderLayout != null) {
                        activity.hideLoader(loaderLayout)
                    }
                    LogUtils.logger.log("MonthCheckoutActivity() : getEmployeeEventData() : mEventCheckoutDBRef DATA ERROR ಠ_ಠ : " + databaseError.message)
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    var checkout = Checkout()
                    var checkoutKey: String = ""

                    // If conversion fails, the entry is still added with an empty Checkout and an
                    // empty key, so the completion count is not lost.
                    try {
                        checkout = FireModelConverter.convert(dataSnapshot, Checkout::class.java)!! as Checkout
                        checkoutKey = dataSnapshot.key!!
                    } catch (e: Exception) {
                        checkoutKey = ""
                    }

                    val entry = CheckoutMergedEventItem()

                    entry.event = Pair(keyRef.element, eventRef.element)
                    entry.checkout = Pair(checkoutKey, checkout)

                    getGroupedItems(loader.listener.activity).add(entry)

                    // Completion is detected by size, not by order. With 5 events, 2 without
                    // checkouts added at once and 3 fetched later, whichever add brings the list
                    // to 5 hides the loader. A checkout that changes after that appends an extra
                    // item, and the size passes checkoutCount without matching again.
                    if (getGroupedItems(loader.listener.activity).size == loader.listener.activity.checkoutCount) {

                        LogUtils.logger.log("CheckoutSectionFragment() : getEmployeeEventData() : get Checkout : DONE #" + index.element + " / " + (loader.listener.activity.checkoutCount) + " -> " + getGroupedItems(loader.listener.activity).size)
                        invokeUpdateRecyclerViewWrapper(loader.listener.activity)
                    }
                    index.element = index.element + 1
                }
            }
        }

        class EventLoadCallback : TaskCallback<ArrayList<CheckoutDayModel>> {
            override fun onError(context: Context, exception: Exception) {
                LogUtils.logger.log(exception.localizedMessage)
            }

            override fun onSuccess(context: Context, result: ArrayList<CheckoutDayModel>) {
                LogUtils.logger.log("getEmployeeEventData() : get Checkout : All DONE : ")
            }
        }
    }

    /**
     * Sale コレクションのデータリスナー.
     * チェックアウト済みのセールごとにチェックアウトを非同期にフェッチします。
     */
    class SaleDataListener(val activity: CheckoutDayActivity) : ValueEventListener {

        override fun onCancelled(error: DatabaseError) {

            LogUtils.logger.log("getSaleData : onCancelled  : dataSnapshot.size = " + getMergedSaleItems(activity).size)
            // If the sale query is cancelled, event loading still goes ahead, with no sales
            // merged.
            invokeGetEmployeeEventData(activity, activity.getEmployeeKey(), null)
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {

            activity.clearDayModels()
            getMergedSaleItems(activity).clear()

            // When there are no sales, or none with a checkout_key, events are loaded right away.
            // Note that when every child lacks a key, expectedSaleCount becomes 0 and no listener
            // ever calls invokeCheckIfLoadSaleDone.
            if (dataSnapshot.childrenCount.toInt() != 0) {
                val sales = ArrayList<Sale>()
                for (snapshot in dataSnapshot.children) {
                    var sale = Sale()
                    try {
                        // A sale that fails to convert stays a default Sale. It is dropped by the
                        // checkout_key check unless that default carries a key.
                        sale = FireModelConverter.convert(snapshot, Sale::class.java)!! as Sale
                    } catch (e: Exception) {
                        LogUtils.logger.log("getSaleData : exception : ${e.localizedMessage}")
                    }

                    // Check checkout_key of usage items
                    if (!sale.checkout_key.isNullOrEmpty()) {
                        sales.add(sale)
                    }
                }

                activity.apply {
                    // This must be set before any listener is added, because the completion check
                    // compares against it.
                    expectedSaleCount = sales.size

                    sales.forEach {// Iterate over sales.
                        val sKey = it.salon_key
                        val cKey = it.checkout_key
                        // Create the checkout query.
                        saleCheckoutRef = DataService().salonVisitCheckoutRef(sKey, cKey)
                        saleCheckoutRef?.keepSynced(true)
                        saleCheckoutRef?.addValueEventListener(SaleCheckoutListener(it, this@SaleDataListener))
                    }
                }
            } else {
                LogUtils.logger.log("getSaleData : dataSnapshot.size = " + getMergedSaleItems(activity).size)
                invokeGetEmployeeEventData(activity, activity.getEmployeeKey(), null)
            }
        }

        /**
         * セールごとの非同期チェックアウトのデータ リスナー.
         */
        class SaleCheckoutListener(val sale: Sale, val listener: SaleDataListener) : ValueEventListener {

            /**
             * A cancelled checkout adds no item, so the completion check cannot pass through this
             * path alone.
             */
            override fun onCancelled(databaseError: DatabaseError) {
                LogUtils.logger.log("GetSaleData() : onCancelled : " + databaseError.message)
                invokeCheckIfLoadSaleDone(listener.activity)
            }

            override fun onDataChange(checkoutDataSnapshot: DataSnapshot) {

                // `!!` throws when the sale has no key. Nothing catches it here, so no item is
                // added for that sale.
                val saleEntry = Pair(sale.key!!, sale)

                // mEmployeeObj is lateinit, so reading it before it is assigned throws.
                val employeeEntry = Pair(listener.activity.getEmployeeKey(), listener.activity.getEmployee2())
                // When the checkout cannot be converted, checkoutEntry stays null, but the sale
                // item is still added and counted.
                var checkoutEntry: Pair<String, Checkout>? = null
                try {
                    val checkout = FireModelConverter.convert(checkoutDataSnapshot, Checkout::class.java)!! as Checkout
                    checkoutEntry = Pair(checkout.key!!, checkout)
                } catch (e: Exception) {
                    LogUtils.logger.log("GetSaleData() : e ${e.localizedMessage}")
                }

                val entry = CheckoutMergedSaleItem(saleEntry, employeeEntry, checkoutEntry)
                getMergedSaleItems(listener.activity).add(entry)
                LogUtils.logger.log("GetSaleData() in BackgroundTask : " + listener.activity.expectedSaleCount + " / " + getMergedSaleItems(listener.activity).size
                        + " -> " + DateFormatter2().formatTimestamp(entry.sale.second.sale_at, "yyyy/MM/dd h:mm") + " "
                        + "-> \t " + entry.sale.second.annotation.toString() + "\t\t\t : " + entry.checkout?.second?.price)

                invokeCheckIfLoadSaleDone(listener.activity)
            }
        }
    }


    /**
     * ビューの α を 0 にします.
     */
    object ZeroAlphaInitializer : Function1<Expectations, Unit> {

        override fun invoke(it: Expectations) {
            it.alpha(0.0f)
        }
    }

    /**
     * ビューをフェードアウトします.
     */
    class FadeOutAnimation(val view: View) : Function1<PleaseAnim, Unit> {
        override fun invoke(it: PleaseAnim) {
            fadeOut(it)
        }

        private fun fadeOut(anim: PleaseAnim) {

            anim.animate(view).toBe(ZeroAlphaInitializer)

        }
    }

    /**
     * ビューを非表示にします.
     */
    class HideViewAction(val view: View) : Function1<PleaseAnim, Unit> {
        override fun invoke(it: PleaseAnim) {
            view.visibility = View.GONE
        }
    }

    /**
     * A callback that ignores both dismiss and state changes.
     */
    class NoOpStateListener : EventPopup.PopupCallback {

        override fun onDismiss2() {}

        override fun onStateChanged(state: Boolean) {

        }
    }

    /**
     * ビューを 90 度回転させ、大きさを 0 にします.
     */
    object RotateAnimSetter : Function1<Expectations, Unit> {

        /**
         * Identical to RotateStartSetter.
         */
        override fun invoke(receiver: Expectations) {
            receiver.rotated(90.0f)
            receiver.scale(0.0f, 0.0f)
        }
    }

    /**
     * Identical to ScaleResetSetter: it restores full size and opacity.
     */
    object RestoreScaleSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.scale(1.0f, 1.0f)
            receiver.alpha(1.0f)
        }
    }

    /**
     * ビューを 0.9 倍に縮めます.
     */
    object ShrinkScaleSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.scale(0.9f, 0.9f)
        }
    }

    /**
     * ビューを 90 度回転させ、大きさを 0 にします.
     */
    object RotateStartSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.rotated(90.0f)
            receiver.scale(0.0f, 0.0f)
        }
    }

    /**
     * ビューの大きさと α を元に戻します.
     */
    object ScaleResetSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.scale(1.0f, 1.0f)
            receiver.alpha(1.0f)
        }
    }

    /**
     * ポップアップが閉じられたときにビューの選択を解除します.
     */
    class DeselectOnFinishListener(val view: View) : EventPopup.PopupCallback {

        override fun onDismiss2() {
            view.isSelected = false
        }

        override fun onStateChanged(state: Boolean) {
        }
    }

    /**
     * ポップアップが閉じられたときにビューの選択を解除します.
     */
    class DeselectAfterHideListener(val view: View) : EventPopup.PopupCallback {

        override fun onDismiss2() {
            view.isSelected = false
        }

        override fun onStateChanged(state: Boolean) {}
    }

    /**
     * 説明 : ビューalphaを0に設定します.
     */
    object AlphaZeroInitializer : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.alpha(0.0f)
        }
    }

    /**
     * 説明 : ビューの α を0に設定します.
     */
    object AlphaZeroSetter : Function1<Expectations, Unit> {

        override fun invoke(receiver: Expectations) {
            receiver.alpha(0.0f)
        }
    }

    fun getEmployeeKey(): String {
        return mEmployee
    }

    fun getEmployee2(): Employee {
        return mEmployeeObj
    }

    companion object {

        private fun invokeUpdateRecyclerViewWrapper(activity: CheckoutDayActivity) {
            activity.updateRecyclerView()
        }

        /**
         * MergedSaleItems
         */
        private fun getMergedSaleItems(activity: CheckoutDayActivity): ArrayList<CheckoutMergedSaleItem> {
            return activity.mergedSaleItems
        }

        private fun getDayModels(`object`: CheckoutDayActivity): ArrayList<CheckoutDayModel> {
            return `object`.dayModels
        }

        private fun getGroupedItems(`object`: CheckoutDayActivity): ArrayList<CheckoutMergedEventItem> {
            return `object`.groupedItems

        }

        /**
         * すべてのセールのチェックアウトが揃ったら、イベントの読み込みに進みます.
         */
        private fun invokeCheckIfLoadSaleDone(activity: CheckoutDayActivity) {
            // Runs after every sale checkout arrives or fails. Events load once the count equals
            // expectedSaleCount, e.g. 3 sales with checkout keys need 3 callbacks. The listeners
            // stay attached, so a later change to a checkout adds a fourth item, the count no
            // longer matches, and events are not reloaded.
            if (getMergedSaleItems(activity).size == activity.expectedSaleCount) {
                invokeGetEmployeeEventData(activity, activity.getEmployeeKey(), null)
            }
        }

        /**
         * 社員のイベントを読み込み、EventsDataListener に渡します.
         */
        private fun invokeGetEmployeeEventData(activity: CheckoutDayActivity, employeeKey: String?, o: Nothing?) {

            val startTime = System.currentTimeMillis()

            // A null or empty employee key skips the query. Nothing then hides the loader view.
            if (!employeeKey.isNullOrEmpty()) {
                val query = DataService().getEventsTimeRangeQuery(null, null, null, employeeKey, null)
                // A single-value listener fires once, so each call produces one reload of events.
                query?.addListenerForSingleValueEvent(EventsDataListener(activity, startTime))
            }
        }
    }
}
