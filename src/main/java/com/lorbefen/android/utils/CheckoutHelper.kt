package com.lorbefen.android.utils

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutItem
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Memo
import com.lorbefen.android.model.Sale
import com.lorbefen.android.ui.activity.RevisitBookingActivity
import com.lorbefen.android.ui.fragment.SettingFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import lib.data.DataListener
import org.jetbrains.anko.runOnUiThread
import java.util.ArrayList
import java.util.Comparator

class CheckoutHelper {
    // === Memo Callbacks ===
    inner class MemoValueListener(
            private val button: View?,
            private val sales: Event,
            private val key: String,
            private val customer: Customer,
            private val memo: Memo?,
            private val activity: AppCompatActivity?) {

        /**
         * Skip, clear and save all reopen the memo screen. Only save passes the current memo. Skip
         * and clear pass null for it.
         */
        inner class MemoSkipClickListener : (View) -> Unit {
            override fun invoke(it: View) {
                openMemoActivity(button, null, sales, key, customer, null, activity)
            }

        }

        inner class MemoClearClickListener : (View) -> Unit {
            override fun invoke(it: View) {
                openMemoActivity(button, null, sales, key, customer, null, activity)
            }

        }

        inner class MemoSaveClickListener : (View) -> Unit {
            override fun invoke(it: View) {
                openMemoActivity(button, null, sales, key, customer, memo, activity)
            }

        }

    }

    class TimeStampDescComparator<T> : Comparator<T> {
        /**
         * Sorts newest first by swapping the arguments. Both arguments must be CheckoutItem,
         * otherwise the cast throws ClassCastException.
         */
        override fun compare(left: T, right: T): Int {
            //compare timeStamp !
            return compareValues((right as CheckoutItem).timeStamp, (left as CheckoutItem).timeStamp)
        }

    }

    class SaleAtComparator : Comparator<CheckoutMergedSaleItem> {
        override fun compare(left: CheckoutMergedSaleItem, right: CheckoutMergedSaleItem): Int {
            var ret = 0
            // When either side has no sale or no sale data, the pair is logged and treated as
            // equal (0). The !! below only runs after these null checks.
            if (left.sale == null || right.sale == null ||
                    left.sale?.second == null || right.sale?.second == null) {
                logger.log("divideEventCommon : left.event.second.begin_at or right is null")
            } else {
                val leftBeginAt = left.sale?.second?.sale_at
                val rightBeginAt = right.sale?.second?.sale_at

                // Sorts newest first. Equal sale_at values return -1 instead of 0, so compare(a,
                // b) and compare(b, a) are both -1 for ties.
                if (leftBeginAt!! >= rightBeginAt!!)
                    ret = -1
                else if (leftBeginAt < rightBeginAt)
                    ret = 1
            }

            return ret
        }

        companion object {
            /**
             * A shared instance. The comparator keeps no state, so it can be reused.
             */
            val BY_SALE_AT = SaleAtComparator()
        }
    }

    class EventBeginAtComparator : Comparator<CheckoutMergedEventItem> {
        override fun compare(left: CheckoutMergedEventItem, right: CheckoutMergedEventItem): Int {
            var ret = 0
            // A missing event or missing event data on either side is logged and counts as equal.
            if (left.event == null || right.event == null ||
                    left.event?.second == null || right.event?.second == null) {
                logger.log("divideEventCommon : left.event.second.begin_at or right is null")
            } else {
                val leftBeginAt = left.event?.second?.begin_at
                val rightBeginAt = right.event?.second?.begin_at

                // Sorts by begin_at, newest first. Ties return -1, the same as in
                // SaleAtComparator.
                if (leftBeginAt!! >= rightBeginAt!!)
                    ret = -1
                else if (leftBeginAt < rightBeginAt)
                    ret = 1
            }

            return ret
        }

        companion object {
            /**
             * A shared instance of the stateless begin_at comparator.
             */
            val BY_BEGIN_AT = EventBeginAtComparator()
        }
    }

    class EventStatusLabelUpdater internal constructor(
            private val context: Context,
            private val button: TextView,
            private val mode: DisplayMode,
            private val sales: Event
    ) : Runnable {
        override fun run() {
            // Runnable.run may be called off the main thread, so all view changes are posted to
            // the UI thread.
            context.runOnUiThread {
                button.visibility = View.VISIBLE
                when {
                    // Outside POPUP mode, the order is: cancel reason first, then time status when
                    // there is no checkout key, then a checkout label. POPUP mode skips both
                    // cancel reasons and time, and looks only at the checkout key.
                    mode != DisplayMode.POPUP -> when {
                        sales.cancel_reason == "by_noshow" -> {
                            button.text = context.getString(R.string.btn_Tag_noshow)
                            button.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                        }
                        sales.cancel_reason == "by_designer" -> {
                            button.text = context.getString(R.string.desc_event_status_Canceled)
                            button.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                        }
                        sales.cancel_reason == "by_customer" -> {
                            button.text = context.getString(R.string.desc_event_status_Customer_canceled)
                            button.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                        }
                        else -> {
                            // show Event status label when checkout key is null or empty
                            val keyIsEmpty = sales.checkout_key.isNullOrEmpty()

                            if (keyIsEmpty) {
                                when {
                                    // begin_at and end_at are in seconds and r.b.a.e.b() is
                                    // compared in milliseconds, so each bound is scaled by 1000.0
                                    // before comparing. For example, begin_at 1,700,000,000
                                    // becomes 1,700,000,000,000.0.
                                    sales.begin_at * 1000.0 > r.b.a.e.b() -> {
                                        button.text = context.getString(R.string.desc_event_status_Booked)
                                        button.setTextColor(ContextCompat.getColor(context, R.color.license_normal_color))
                                    }
                                    sales.end_at * 1000.0 < r.b.a.e.b() -> {
                                        button.visibility = View.VISIBLE
                                        button.text = context.getString(R.string.desc_event_status_Past)
                                        button.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                                    }
                                    // This range is start-inclusive and end-exclusive. When
                                    // begin_at equals end_at, none of the three branches match and
                                    // the label is hidden.
                                    sales.begin_at * 1000.0 <= r.b.a.e.b() && r.b.a.e.b() < sales.end_at * 1000.0 -> {
                                        button.text = context.getString(R.string.desc_event_status_Now)
                                        button.setTextColor(ContextCompat.getColor(context, R.color.colorTodayTab))
                                    }
                                    else -> button.visibility = View.GONE
                                }
                            } else {
                                // With a checkout key, LIST mode shows the sales service title in
                                // the accent colour, and other non-POPUP modes show the
                                // completed-checkout text.
                                if (mode == DisplayMode.LIST) {
                                    button.text = context.getString(R.string.title_sales_service)
                                    button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                                } else {
                                    button.text = context.getString(R.string.btn_Complete_checkout)
                                    button.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                                }
                            }
                        }
                    }
                    sales.checkout_key.isNullOrEmpty() -> {
                        button.text = context.getString(R.string.title_Event)
                        button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    }
                    else -> {
                        button.text = context.getString(R.string.title_sales_service)
                        button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    }
                }

                // Styling is applied after the text and colour are set, whichever branch was
                // taken.
                TextStyler(additionalPadding = null, typeface = null, view = button)
            }
        }
    }

    class EventStatusTextUpdater internal constructor(
            private val context: Context,
            private val button: TextView,
            private val originalEvent: Event,
            private val cSales: Sale?
    ) : Runnable {
        override fun run() {
            context.runOnUiThread {
                button.visibility = View.VISIBLE
                when {
                    originalEvent.cancel_reason == "by_noshow" -> {
                        button.text = context.getString(R.string.btn_Tag_noshow)
                        button.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                    }
                    originalEvent.cancel_reason == "by_designer" -> {
                        button.text = context.getString(R.string.desc_event_status_Canceled)
                        button.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                    }
                    originalEvent.cancel_reason == "by_customer" -> {
                        button.text = context.getString(R.string.desc_event_status_Customer_canceled)
                        button.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                    }
                    else -> {
                        // The three known cancel reasons are handled above. Any other non-empty
                        // reason leaves the button visible with whatever text it already had.
                        if (originalEvent.cancel_reason.isNullOrEmpty()) {
                            val key = originalEvent.checkout_key
                            // Either a loaded Sale or a non-empty checkout key counts as checked
                            // out, so the time-based status is only shown when both are absent.
                            if (cSales != null || !key.isNullOrEmpty()) {
                                button.text = context.getString(R.string.btn_Complete_checkout)
                            } else {
                                // set Checkout_none button
                                button.text = context.getString(R.string.btn_Complete_checkout_none)
                                // Here the label is Booked only when both begin_at and end_at are
                                // after now, and Now when begin_at is before now and end_at is at
                                // or after now. An event whose begin_at equals now exactly falls
                                // through to Past.
                                when {
                                    (originalEvent.begin_at * 1000.0 > r.b.a.e.b() && originalEvent.end_at * 1000.0 > r.b.a.e.b()) -> {
                                        button.visibility = View.VISIBLE
                                        button.text = context.getString(R.string.desc_event_status_Booked)
                                        button.setTextColor(ContextCompat.getColor(context, R.color.license_normal_color))
                                    }
                                    (originalEvent.begin_at * 1000.0 < r.b.a.e.b() && originalEvent.end_at * 1000.0 >= r.b.a.e.b()) -> {
                                        button.visibility = View.VISIBLE
                                        button.text = context.getString(R.string.desc_event_status_Now)
                                        button.setTextColor(ContextCompat.getColor(context, R.color.colorTodayTab))
                                    }
                                    else -> {
                                        button.visibility = View.VISIBLE
                                        button.text = context.getString(R.string.desc_event_status_Past)
                                        button.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                                    }
                                }
                            }
                        }
                    }
                }

                TextStyler(additionalPadding = null, typeface = null, view = button)
            }
        }
    }

    class RevisitBookingClickListener internal constructor(private val mContext: Context, private val mUrl: String) : (View) -> Unit {
        override fun invoke(it: View) {
            val intent = Intent(mContext, RevisitBookingActivity::class.java)
            // The setting type is passed along with the link so that RevisitBookingActivity gets
            // both extras.
            intent.putExtra("type", SettingFragment.type)
            intent.putExtra("URL_STRING", mUrl)
            mContext.startActivity(intent)
        }

    }

    class BookingLinkClickListener internal constructor(private val mContext: Context, private val mUrl: String) : (View) -> Unit {
        override fun invoke(it: View) {
            val msg = mContext.getString(R.string.title_Revisit_booking_link)
            ViewUtils.openWebLink(mContext, msg, mUrl)
        }

    }

    class SmsShareClickListener internal constructor(private val context: Context, private val mUrl: String, private val mCustomer: Customer?) : (View) -> Unit {
        override fun invoke(it: View) {
            val salon = App.getCurrentSalon().salon.name
            val sender = App.getLoggedEmployee().employee.name

            var smsMessage = context.getString(R.string.sms_message)
            // sms_message is expected to hold two format slots, filled in order with the salon
            // name and then the employee name. The link is added after it, separated by a space.
            smsMessage = String.format(smsMessage, salon, sender)

            smsMessage = "$smsMessage $mUrl"
            // A customer with no phone, or no customer at all, gives a null number to the share
            // screen.
            val phoneNumber = mCustomer?.phone

            ShareBookingLinkArgs(mUrl,
                    smsMessage,
                    phoneNumber,
                    mCustomer).startActivity(context)
        }

    }

    class CheckoutButtonUpdater(private val context: Context,
                                private val fadingLayout: LinearLayout,
                                private val scalingLayout: LinearLayout,
                                private val callback: ResultCallback?)
        : Runnable {
        override fun run() {
            context.runOnUiThread {
                ViewUtils.animateMorph(fadingLayout,
                        scalingLayout,
                        false,
                        60f,
                        10f,
                        object : ResultCallback {
                            // On both success and failure the fading layout is hidden before the
                            // caller is told. Only the result flag passed on differs.
                            override fun onResult(success: Boolean, result: Any?) {
                                if (success) {
                                    fadingLayout.visibility = View.GONE

                                    callback?.onResult(true, null)
                                    logger.log("updateCheckoutButton : Success")
                                } else {
                                    fadingLayout.visibility = View.GONE

                                    callback?.onResult(false, null)
                                    logger.log("updateCheckoutButton : Failed")
                                }
                            }
                        })
            }

        }

    }

    class CheckoutButtonCallback(
            private val fadingLayout: LinearLayout,
            private val scalingLayout: LinearLayout,
            private val callback: ResultCallback?
    ) : ResultCallback {
        override fun onResult(success: Boolean, result: Any?) {
            if (success) {
                // On success the fading layout is made transparent and the scaling layout is set
                // back to full width. On failure the views are left as they are.
                fadingLayout.alpha = 0f
                scalingLayout.scaleX = 1f

                logger.log("updateCheckoutButton : Success -> ")
                callback?.onResult(true, null)
            } else {
                callback?.onResult(false, null)
                logger.log("updateCheckoutButton : Failed")
            }
        }

    }

    class CheckoutDataCallback(private val callback: DivideCallback)
        : DataListener<Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>>> {
        /**
         * Failures are only logged. The divide callback is never called, so a caller waiting on it
         * gets no result.
         */
        override fun onFailure(context: Context, e: Exception) {
            logger.log(e.localizedMessage)
        }

        override fun onSuccess(context: Context, result: Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>>) {
            callback.onDivideResult(true, result)
        }

    }

    class DeleteReservationFailureListener(
            private val activity: AppCompatActivity,
            private val callback: ResultCallback
    ) : OnFailureListener {
        override fun onFailure(e: Exception) {
            ViewUtils.showToast(
                    activity.getString(R.string.btn_Update_failed) +" " + e.localizedMessage, activity)
            // The caller is told success even after a failed delete, once the failure toast has
            // been shown.
            callback.onResult(true, null)

        }

    }

    class DeleteReservationListener<TResult>(
            private val activity: AppCompatActivity,
            private val callback: ResultCallback
    ) : OnCompleteListener<Void> {
        /**
         * Called on any completion, including failure, and it always shows the deleted message and
         * reports success without checking the task result.
         */
        override fun onComplete(task: Task<Void>) {
            val msg = activity.getString(R.string.msg_activity_delete_reservation)
            ViewUtils.showToast(msg, activity)
            callback.onResult(true, null)
        }

    }
}
