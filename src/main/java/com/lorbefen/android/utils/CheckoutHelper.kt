/*
 * Holds the checkout-screen helpers for salon events and sales: status labels, the morphing
 * checkout button and its colors, the memo row, navigation to editors and pickers, and the request
 * sent when a sale is paid. Several methods read the current salon, employee and permissions from
 * the App and SalonMainActivity singletons rather than from parameters, so those must be set
 * before such calls. The label updaters start on a worker thread and touch views only inside
 * runOnUiThread, while the memo listener updates views straight from its Firebase callback.
 * showCheckoutProgress, CheckoutButtonCallback and CheckoutButtonUpdater coordinate through view
 * alpha: the forward morph leaves the button at alpha 0, and only that state lets the reverse
 * morph run. Grouping of events and sales into day models runs as a background task and reports
 * back through DivideCallback.
 */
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
import com.fabiendevos.nanotasks.Completion
import org.jetbrains.anko.runOnUiThread
import java.util.ArrayList
import java.util.Comparator
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.ui.SalonMainActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import com.lorbefen.android.data.DataService
import com.lorbefen.android.model.AssetValue
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutFactor
import com.lorbefen.android.model.ColorsCheckout
import com.lorbefen.android.model.CustomerAssetViewModel
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Feature
import com.lorbefen.android.model.PaidType
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.PrepaidMenu
import com.lorbefen.android.model.Product
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.model.TicketService
import com.lorbefen.android.model.onCallSaleCheckoutReq
import com.lorbefen.android.ui.activity.FeedsActivity
import com.lorbefen.android.ui.activity.MemoActivity
import com.lorbefen.android.ui.activity.NotificationActivity
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.google.firebase.database.DatabaseReference
import java.util.HashMap
import java.util.Locale

/**
 * Holds no fields, so its methods keep no state between calls, and the code freely makes a fresh
 * CheckoutHelper() for a single call, as several methods here do for one another.
 */
class CheckoutHelper {
    // === Memo Callbacks ===
    inner class MemoValueListener (
        private var memo : Memo?,
        private val activity : AppCompatActivity,
        private val memoView : TextView,
        private val ctx : Context,
        private val imageIconView : View,
        private val imageCountView : TextView,
        private val currentView : View?,
        private val event : Event,
        private val eventKey : String,
        private val customer: Customer?
    ) : ValueEventListener {

        /**
         * Opens the memo editor with no memo model; set as the row's click handler when the memo
         * node does not exist.
         */
        inner class MemoSkipClickListener : (View) -> Unit {
            override fun invoke(it: View) {
                openMemoActivity(memoView, null, event, eventKey, customer, null, activity)
            }

        }

        /**
         * Makes the same call as the skip handler; it is set when reading the snapshot throws, so
         * a memo that cannot be parsed opens the editor with no memo model.
         */
        inner class MemoClearClickListener : (View) -> Unit {
            override fun invoke(it: View) {
                openMemoActivity(memoView, null, event, eventKey, customer, null, activity)
            }

        }

        /**
         * Reads the memo field when tapped, not when built, so it hands the editor the memo that
         * onDataChange most recently parsed.
         */
        inner class MemoSaveClickListener : (View) -> Unit {
            override fun invoke(it: View) {
                openMemoActivity(memoView, null, event, eventKey, customer, memo, activity)
            }

        }


        /**
         * Runs once per updateMemoView call, since that method registers this listener with
         * addListenerForSingleValueEvent. There are three outcomes: no node shows the prompt, a
         * parsed memo shows its text and image count, and a failure while reading shows the prompt
         * with the clear handler.
         */
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // When exists() is false, the row shows the write-memo prompt and taps go to the skip
            // handler; nothing else is touched.
            if (!dataSnapshot.exists()) {
                memoView.text = activity.getString(R.string.btn_Write_event_memo)
                TextStyler(null, null, memoView)

                currentView?.setSafeOnClickListener(MemoSkipClickListener())
                return
            }

            try {
                // The snapshot is converted twice; when the converter yields null this block is
                // skipped and the code below shows the prompt instead.
                if (FireModelConverter.fromSnapshot(dataSnapshot, Memo::class.java) != null) {
                    memo = FireModelConverter.fromSnapshot(dataSnapshot, Memo::class.java)!!
                    // Empty or null text counts as no memo: the prompt is shown, dimmed to 0.7
                    // alpha only when checkExtremeAnimationOn is true, and otherwise alpha is left
                    // as it was.
                    if (memo?.txt.isNullOrEmpty()) {
                        if (SalonMainActivity.checkExtremeAnimationOn(activity)) {
                            memoView.alpha = 0.7f
                        }
                        memoView.text = ctx.getString(R.string.btn_Write_event_memo)
                    }else {
                        memoView.alpha = 1.0f
                        // Turns the memo into one line of single spaces: each newline becomes a
                        // space, the ends are trimmed, then runs of spaces collapse to one. For
                        // example "Cut\nColor  next" becomes "Cut Color next".
                        memoView.text = memo?.txt?.replace("\\n".toRegex(), " ")?.trim()?.replace(" +".toRegex(), " ")
                        SalonMainActivity.checkExtremeAnimationOn(activity)
                        // Lets a long memo wrap over up to ten lines even though its newlines were
                        // removed above.
                        memoView.maxLines = 10
                    }
                    TextStyler(null, null, memoView)

                    LogUtils.logger.log("SalonUtil () updateDialog() : updated Memo -> ${memo?.txt}")

                    // The image icon and count show only for a non-empty image_urls list; a null
                    // list reaches the run block and an empty one the first branch, and both hide
                    // the icon. With three URLs the count reads "3".
                    memo?.image_urls?.let { imgArr ->
                        when {
                            imgArr.isNullOrEmpty() -> { imageIconView.visibility = View.GONE }
                            imgArr.size > 0 -> {
                                imageIconView.visibility = View.VISIBLE
                                imageCountView.text = imgArr.size.toString()
                            }
                            else -> { imageIconView.visibility = View.GONE }
                        }
                    } ?: run {
                        imageIconView.visibility = View.GONE
                    }

                    // Only a memo that parsed successfully gets the save handler, which opens the
                    // editor with that memo.
                    currentView?.setSafeOnClickListener(MemoSaveClickListener())
                    return
                }

                // Reached when the converter returns null. No click listener is set on this path,
                // so the row keeps whatever handler an earlier call gave it.
                memoView.text = ctx.getString(R.string.btn_Write_event_memo)
                imageIconView.visibility = View.GONE
            }
            catch (ex: Exception) {
                LogUtils.logger.log(ex.localizedMessage)

                memoView.text = activity.getString(R.string.btn_Write_event_memo)
                TextStyler(null, null, memoView)
                currentView?.setSafeOnClickListener(MemoClearClickListener())
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
        }

    }

    /**
     * Orders CheckoutItem values by timeStamp with the operands of compareValues swapped, so later
     * stamps come first. An item with a null timeStamp sorts after all others, because
     * compareValues ranks null lowest and the swap reverses that. Any element that is not a
     * CheckoutItem makes the cast throw.
     */
    class TimeStampDescComparator<T> : Comparator<T> {
        override fun compare(left: T, right: T): Int {
            //compare timeStamp !
            return compareValues((right as CheckoutItem).timeStamp, (left as CheckoutItem).timeStamp)
        }

    }

    /**
     * Compares merged sale items by the sale_at of each pair's second value, for use through the
     * shared BY_SALE_AT instance.
     */
    class SaleAtComparator : Comparator<CheckoutMergedSaleItem> {
        override fun compare(left: CheckoutMergedSaleItem, right: CheckoutMergedSaleItem): Int {
            var ret = 0
            // A missing sale or sale value on either side is logged and returns 0, so the sort
            // treats that pair as equal.
            if (left.sale == null || right.sale == null ||
                    left.sale?.second == null || right.sale?.second == null) {
                logger.log("divideEventCommon : left.event.second.begin_at or right is null")
            } else {
                val leftBeginAt = left.sale?.second?.sale_at
                val rightBeginAt = right.sale?.second?.sale_at

                // Sorts newest first; equal sale_at values compare as 0.
                if (leftBeginAt!! > rightBeginAt!!)
                    ret = -1
                else if (leftBeginAt < rightBeginAt)
                    ret = 1
            }

            return ret
        }

        companion object {
            /**
             * The comparator holds no state, so this single shared instance serves every sort.
             */
            val BY_SALE_AT = SaleAtComparator()
        }
    }

    /**
     * Compares merged event items by the begin_at of each pair's second value, for use through
     * BY_BEGIN_AT.
     */
    class EventBeginAtComparator : Comparator<CheckoutMergedEventItem> {
        override fun compare(left: CheckoutMergedEventItem, right: CheckoutMergedEventItem): Int {
            var ret = 0
            // A missing event or event value on either side is logged and returns 0, so the sort
            // treats that pair as equal.
            if (left.event == null || right.event == null ||
                    left.event?.second == null || right.event?.second == null) {
                logger.log("divideEventCommon : left.event.second.begin_at or right is null")
            } else {
                val leftBeginAt = left.event?.second?.begin_at
                val rightBeginAt = right.event?.second?.begin_at

                // Sorts by begin_at, newest first; ties compare as 0, as in SaleAtComparator.
                if (leftBeginAt!! > rightBeginAt!!)
                    ret = -1
                else if (leftBeginAt < rightBeginAt)
                    ret = 1
            }

            return ret
        }

        companion object {
            val BY_BEGIN_AT = EventBeginAtComparator()
        }
    }

    /**
     * Sets a status label for an event on a text view. loadEventStatusInBackground runs it on a
     * worker thread, and all view work happens inside runOnUiThread. Outside POPUP mode the label
     * follows the cancel reason, then the checkout state and the time; in POPUP mode it shows only
     * whether the event has a checkout.
     */
    class EventStatusLabelUpdater internal constructor(
            private val context: Context,
            private val button: TextView,
            private val mode: DisplayMode,
            private val sales: Event
    ) : Runnable {
        override fun run() {
            context.runOnUiThread {
                // Made visible first, so every branch except the last time case leaves the label
                // shown.
                button.visibility = View.VISIBLE
                when {
                    // Cancel reasons are tested before checkout and time, so a cancelled event
                    // shows its cancel label even when it has a checkout key. In POPUP mode cancel
                    // reasons are not checked at all.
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
                                // The time cases are tested in order: a future begin gives Booked,
                                // an end before now gives Past, and begin at or before now with
                                // now before end gives Now. With begin before end, only now
                                // exactly equal to end reaches the else, which hides the label.
                                when {
                                    // begin_at and end_at are in seconds and DateTimeUtils.currentTimeMillis() is
                                    // compared in milliseconds, so each bound is scaled by 1000.0
                                    // before comparing. For example, begin_at 1,700,000,000
                                    // becomes 1,700,000,000,000.0.
                                    sales.begin_at * 1000.0 > org.joda.time.DateTimeUtils.currentTimeMillis() -> {
                                        button.text = context.getString(R.string.desc_event_status_Booked)
                                        button.setTextColor(ContextCompat.getColor(context, R.color.license_normal_color))
                                    }
                                    sales.end_at * 1000.0 < org.joda.time.DateTimeUtils.currentTimeMillis() -> {
                                        button.visibility = View.VISIBLE
                                        button.text = context.getString(R.string.desc_event_status_Past)
                                        button.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                                    }
                                    sales.begin_at * 1000.0 <= org.joda.time.DateTimeUtils.currentTimeMillis() && org.joda.time.DateTimeUtils.currentTimeMillis() < sales.end_at * 1000.0 -> {
                                        button.text = context.getString(R.string.desc_event_status_Now)
                                        button.setTextColor(ContextCompat.getColor(context, R.color.colorTodayTab))
                                    }
                                    else -> button.visibility = View.GONE
                                }
                            } else {
                                // With a checkout key, LIST mode shows the sales-service title in
                                // the accent color, and any mode other than LIST and POPUP shows
                                // the completed-checkout label in the secondary color.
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
                    // POPUP mode: an event without a checkout key is labelled as an event, and one
                    // with a key as a sales service, both in the accent color.
                    sales.checkout_key.isNullOrEmpty() -> {
                        button.text = context.getString(R.string.title_Event)
                        button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    }
                    else -> {
                        button.text = context.getString(R.string.title_sales_service)
                        button.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    }
                }

                // The styler gets the label after its text and color are final, in every branch.
                TextStyler(null, null, button)
            }
        }
    }

    /**
     * Sets the checkout or time status of an event on a text view, for
     * loadServiceNameInBackground. Unlike EventStatusLabelUpdater it has no display mode, and it
     * treats a non-null sale as a completed checkout even when the event's checkout_key is empty.
     * All view work runs inside runOnUiThread.
     */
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
                    // The three known cancel reasons set grey labels. Any other non-empty reason
                    // matches no branch, so the view is only made visible and keeps its previous
                    // text and color.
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
                        if (originalEvent.cancel_reason.isNullOrEmpty()) {
                            val key = originalEvent.checkout_key
                            // Either a passed sale or a non-empty checkout key shows the
                            // completed-checkout label; its text color is not set on this path and
                            // stays whatever the view had.
                            if (cSales != null || !key.isNullOrEmpty()) {
                                button.text = context.getString(R.string.btn_Complete_checkout)
                            } else {
                                // set Checkout_none button
                                button.text = context.getString(R.string.btn_Complete_checkout_none)
                                // Booked needs both begin and end in the future; Now needs begin
                                // strictly before now and end at or after now; every other time
                                // shows Past, including now exactly at begin. As in
                                // EventStatusLabelUpdater, the second values are scaled by 1000
                                // before comparing with the current millis.
                                when {
                                    (originalEvent.begin_at * 1000.0 > org.joda.time.DateTimeUtils.currentTimeMillis() && originalEvent.end_at * 1000.0 > org.joda.time.DateTimeUtils.currentTimeMillis()) -> {
                                        button.visibility = View.VISIBLE
                                        button.text = context.getString(R.string.desc_event_status_Booked)
                                        button.setTextColor(ContextCompat.getColor(context, R.color.license_normal_color))
                                    }
                                    (originalEvent.begin_at * 1000.0 < org.joda.time.DateTimeUtils.currentTimeMillis() && originalEvent.end_at * 1000.0 >= org.joda.time.DateTimeUtils.currentTimeMillis()) -> {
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

                TextStyler(null, null, button)
            }
        }
    }

    /**
     * Opens RevisitBookingActivity with SettingFragment.type under "type" and the booking URL
     * under "URL_STRING"; the tapped view is not used.
     */
    class RevisitBookingClickListener internal constructor(private val mContext: Context, private val mUrl: String) : (View) -> Unit {
        override fun invoke(it: View) {
            val intent = Intent(mContext, RevisitBookingActivity::class.java)
            intent.putExtra("type", SettingFragment.type)
            intent.putExtra("URL_STRING", mUrl)
            mContext.startActivity(intent)
        }

    }

    /**
     * Opens the URL through ViewUtils.openWebLink, titled with the revisit-booking string.
     */
    class BookingLinkClickListener internal constructor(private val mContext: Context, private val mUrl: String) : (View) -> Unit {
        override fun invoke(it: View) {
            val msg = mContext.getString(R.string.title_Revisit_booking_link)
            ViewUtils.openWebLink(mContext, msg, mUrl)
        }

    }

    /**
     * Builds an SMS text from the current salon name and the logged-in employee's name and hands
     * it, with the URL and the customer's phone, to the share screen.
     */
    class SmsShareClickListener internal constructor(private val context: Context, private val mUrl: String, private val mCustomer: Customer?) : (View) -> Unit {
        override fun invoke(it: View) {
            val salon = App.getCurrentSalon().salon.name
            val sender = App.getLoggedEmployee().employee.name

            var smsMessage = context.getString(R.string.sms_message)
            // sms_message is filled in order with the salon name and then the sender name, and the
            // URL is appended after one space. With a template of "%s - %s", salon "A" and sender
            // "B", the text is "A - B" followed by a space and the URL.
            smsMessage = String.format(smsMessage, salon, sender)

            smsMessage = "$smsMessage $mUrl"
            val phoneNumber = mCustomer?.phone

            // phoneNumber is null when there is no customer or the customer has no phone, and it
            // is passed on as is.
            ShareBookingLinkArgs(mUrl,
                    smsMessage,
                    phoneNumber,
                    mCustomer).startActivity(context)
        }

    }

    /**
     * Reverses the morph that showCheckoutProgress starts: there fadingLayout is the progress view
     * and scalingLayout the checkout button. It runs on a worker thread but starts the animation
     * inside runOnUiThread, and reports the outcome to callback.
     */
    class CheckoutButtonUpdater(private val context: Context,
                                private val fadingLayout: LinearLayout,
                                private val scalingLayout: LinearLayout,
                                private val callback: ResultCallback?)
        : Runnable {
        override fun run() {
            context.runOnUiThread {
                // The false flag and the 60f, 10f pair mirror the true, 10f, 60f arguments of the
                // forward morph in showCheckoutProgress.
                ViewUtils.animateMorph(fadingLayout,
                        scalingLayout,
                        false,
                        60f,
                        10f,
                        object : ResultCallback {
                            // Whatever the animation result, the progress view is hidden; only the
                            // flag passed on to the caller differs.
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

    /**
     * Completion handler of the forward morph in showCheckoutProgress. On success it hides the
     * button through alpha 0 and puts the click layout's scaleX back to 1 after its shrink to 0.1;
     * on failure it leaves both views as they are and only reports false.
     */
    class CheckoutButtonCallback(
            private val fadingLayout: LinearLayout,
            private val scalingLayout: LinearLayout,
            private val callback: ResultCallback?
    ) : ResultCallback {
        override fun onResult(success: Boolean, result: Any?) {
            if (success) {
                // Alpha 0 is the marker showCheckoutProgress checks before it starts the reverse
                // morph; when the forward morph fails it is never set, and a later call with
                // showProgress false does nothing.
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

    /**
     * Adapts the nanotasks Completion used by divideCheckoutItems to DivideCallback, passing the
     * Pair of day models and checkout items on as the value with true.
     */
    class CheckoutDataCallback(private val callback: DivideCallback)
        : Completion<Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>>> {
        /**
         * Errors are only logged; the DivideCallback is not called, so a caller waiting on it
         * receives no result.
         */
        override fun onError(context: Context, e: Exception) {
            logger.log(e.localizedMessage)
        }

        override fun onSuccess(context: Context, result: Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>>) {
            callback.onDivideResult(true, result)
        }

    }

    /**
     * Shows the update-failed toast with the exception message, then calls the callback with true.
     */
    class DeleteReservationFailureListener(
            private val activity: AppCompatActivity,
            private val callback: ResultCallback
    ) : OnFailureListener {
        override fun onFailure(e: Exception) {
            ViewUtils.showToast(
                    activity.getString(R.string.btn_Update_failed) +" " + e.localizedMessage, activity)
            callback.onResult(true, null)

        }

    }

    /**
     * Shows the delete-reservation toast and calls the callback with true. A Task runs its
     * OnCompleteListener on success and on failure, so after a failed removal this listener and
     * DeleteReservationFailureListener both run and the callback is called twice.
     */
    class DeleteReservationListener(
            private val activity: AppCompatActivity,
            private val callback: ResultCallback
    ) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            val msg = activity.getString(R.string.msg_activity_delete_reservation)
            ViewUtils.showToast(msg, activity)
            callback.onResult(true, null)
        }

    }

    /**
     * Result hook for divideCheckoutItems. CheckoutDataCallback calls it only on success, with
     * true and a Pair of the CheckoutDayModel list and the CheckoutItem list.
     */
    interface DivideCallback {
        fun onDivideResult(result: Boolean, value: Any?)
    }
    /**
     * Switches the checkout button between its normal look and the progress view. With
     * showProgress true it morphs the button into mProgressView and reports through x when the
     * morph ends; with false it morphs back only when the earlier forward morph finished and left
     * the button at alpha 0.
     */
    fun showCheckoutProgress(
        showProgress: Boolean,
        visitView: View?,
        hashCode: Int?,
        event: Event?,
        visitPriceString: String?,
        checkout: Checkout?,
        checkoutBtnLayout: LinearLayout,
        checkoutBtnClickLayout: LinearLayout,
        mProgressView: LinearLayout,
        x: ResultCallback?
    ) {
        val mContext = checkoutBtnLayout.context
        // Fitting runs first and sets checkoutBtnClickLayout.isEnabled to true, so the disable
        // below has to come after it to take effect.
        CheckoutHelper().fitCheckoutButton(checkoutBtnLayout, checkoutBtnClickLayout)
        if (showProgress) {

            mProgressView.visibility = View.VISIBLE
            checkoutBtnClickLayout.isEnabled = false
            // Shrinks the click layout horizontally while the morph runs; CheckoutButtonCallback
            // sets scaleX back to 1 on success.
            val fadeScaleAni1: ViewPropertyAnimator = checkoutBtnClickLayout.animate().scaleX(0.1f)
            fadeScaleAni1.start()
            ViewUtils.animateMorph(
                checkoutBtnLayout, mProgressView, true, 10f, 60f, CheckoutButtonCallback(
                    checkoutBtnLayout,
                    checkoutBtnClickLayout,
                    x
                )
            )


        } else {
            // The button is at alpha 0 only after a successful forward morph; in any other state
            // this branch does nothing.
            if (checkoutBtnLayout.alpha == 0f) {
                val checkoutButtonUpdater = CheckoutButtonUpdater(
                    mContext,
                    mProgressView,
                    checkoutBtnLayout,
                    x
                )
                // The thread only hands off to the updater, which posts the animation back to the
                // main thread through runOnUiThread.
                Thread(checkoutButtonUpdater).start()
            }
        }
    }

    /**
     * Builds the request sent when a sale is checked out. Each priced part becomes a
     * CheckoutFactor keyed by its type, so the map holds at most one each of item, discount, fund,
     * tip and sub_final. Salon, employee and author keys come from App, not from the arguments.
     * Menu and product maps contribute only their keys, and product item amounts are stored
     * negated.
     */
    fun makeSaleCheckoutRequest(
        prevIsManualPrice: Boolean,
        priceString: String?,
        listTotalSalePrice: Double,
        mPaidType: HashMap<String, PaidType>,
        transTotalPrice: Double,
        discountPrice: Double?,
        mTotalFundPrice: Double?,
        tipPrice: Double?,
        originTotalPrice: Double?,
        customerKey: String?,
        saleType: HashMap<String, Boolean>?,
        mTicketMenus: HashMap<String, TicketMenu>?,
        mPrepaidMenus: HashMap<String, PrepaidMenu>?,
        mProductItems: HashMap<String, Double>?,
        mProducts: HashMap<String, Product>?,
        reserveFundPrice: Double?,
        isManualDiscount: Double?,
        mTotalServicePrice: Double?,
        autoPrice: Double?,
        mCheckoutKey: String,
        mSaleKey: String
    ): onCallSaleCheckoutReq {
        val saleCheckoutReq = onCallSaleCheckoutReq()
        val checkoutFactors = HashMap<String, CheckoutFactor>()
        // A zero total adds no item factor. is_manual is true whenever the total differs from
        // mTotalServicePrice, including when that is null; a service total of 30000.0 with a total
        // of 25000.0 gives true.
        if (transTotalPrice != 0.0) {
            val item = CheckoutFactor()
            item.type = "item"
            item.key = "item"
            item.is_manual = (mTotalServicePrice != transTotalPrice)
            item.price = transTotalPrice
            LogUtils.logger.log(
                "CheckoutConfirmActivity : makeSaleCheckoutReq() mTotalServicePrice:" + mTotalServicePrice + " -> " + transTotalPrice + " = isManual: " + item.is_manual
            )
            checkoutFactors.put(item.type, item)
        }
        // Needs a non-null, non-zero discount and a non-null isManualDiscount; is_manual is true
        // when those two values differ.
        if (discountPrice != null && discountPrice != 0.0 && isManualDiscount != null) {
            val item = CheckoutFactor()
            item.type = "discount"
            item.key = "discount"
            item.is_manual = (isManualDiscount != discountPrice)
            item.price = discountPrice

            checkoutFactors.put(item.type, item)
        }

        if (mTotalFundPrice != null && mTotalFundPrice != 0.0) {
            val item = CheckoutFactor()
            item.type = "fund"
            item.key = "fund"
            item.is_manual = prevIsManualPrice
            // The fund used is stored as a negative price, so 5000.0 becomes -5000.0.
            item.price = mTotalFundPrice * -1
            checkoutFactors.put(item.type, item)
        }

        if (tipPrice != null && tipPrice != 0.0
        ) {
            val item = CheckoutFactor()
            item.type = "tip"
            item.key = "tip"
            item.is_manual = prevIsManualPrice
            item.price = tipPrice
            checkoutFactors.put(item.type, item)
        }
        // Added whenever originTotalPrice is non-null, even when it is 0.0, unlike the
        // zero-checked factors above.
        originTotalPrice?.let {
            val item = CheckoutFactor()
            item.type = "sub_final"
            item.key = "sub_final"
            item.is_manual = prevIsManualPrice
            item.price = it
            checkoutFactors.put(item.type, item)
        }
        // Keys are read from App at call time, so the current salon, the current employee and the
        // logged-in employee must already be set.
        val mSalonKey = App.currentSalonPair.key
        val mEmployeeKey = App.currentEmployee.key
        val mAuthorKey = App.getLoggedEmployee().key
        saleCheckoutReq.salon_key = mSalonKey
        saleCheckoutReq.employee_key = mEmployeeKey
        saleCheckoutReq.author_employee_key = mAuthorKey
        saleCheckoutReq.customer_key = customerKey
        saleCheckoutReq.checkout_key = mCheckoutKey
        saleCheckoutReq.sale_key = mSaleKey
        saleCheckoutReq.checkout_factors = checkoutFactors
        saleCheckoutReq.paid_types = mPaidType
        saleCheckoutReq.is_manual_price = prevIsManualPrice
        // When autoPrice is null, manual_checkout_at is not assigned here.
        if (autoPrice != null) {
            saleCheckoutReq.manual_checkout_at = autoPrice
        }
        // reserve_fund is sent only with a non-null reserveFundPrice and the salon's
        // is_enable_use_fund on, and then only if no fund was spent or the salon allows reserving
        // on paid sales. A null mTotalFundPrice takes the second path: == 0.0 is false and != 0.0
        // is true, so it needs is_reserve_fund_with_paid.
        if (reserveFundPrice != null && App.currentSalonPair.salon.setting.is_enable_use_fund && (mTotalFundPrice == 0.0 || (mTotalFundPrice != 0.0 && App.currentSalonPair.salon.setting.is_reserve_fund_with_paid))) {
            saleCheckoutReq.reserve_fund = reserveFundPrice
        }
        // Always sent as false by this method.
        saleCheckoutReq.is_manual_reserve_fund = false
        saleCheckoutReq.annotation = priceString
        saleCheckoutReq.sale_type_keys = saleType
        // Only the map keys are sent; a null map gives an empty list, never null.
        val ticketItemKeys = ArrayList<String>()
        val prepaidItemKeys = ArrayList<String>()
        val productItemKeys = ArrayList<String>()
        if (mTicketMenus != null) {
            for (key in mTicketMenus.keys) {
                ticketItemKeys.add(key)
            }
        }
        if (mPrepaidMenus != null) {
            for (key in mPrepaidMenus.keys) {
                prepaidItemKeys.add(key)
            }
        }
        if (mProducts != null) {
            for (key in mProducts.keys) {
                productItemKeys.add(key)
            }
        }
        saleCheckoutReq.ticket_menu_key_list = ticketItemKeys
        saleCheckoutReq.prepaid_menu_key_list = prepaidItemKeys
        saleCheckoutReq.product_key_list = productItemKeys
        val tempHash = HashMap<String, Double>()
        // convert to minus
        if (mProductItems != null) {
            // Each product amount is negated, so {"p1": 3000.0} becomes {"p1": -3000.0}; a null
            // map leaves paid_prepaid_prices empty.
            for (pair in mProductItems) {
                tempHash.put(pair.key, pair.value * -1)
                LogUtils.logger.log(
                    "SalonUtil : makeSalonCheckoutReq() tempHash : " + pair.key + " -> " + pair.value
                )
            }
        }
        saleCheckoutReq.paid_prepaid_prices = tempHash
        return saleCheckoutReq
    }

    /**
     * Colors and fills the checkout button. isEmpty true gives the unpaid "Checkout" look from
     * colorsCheckout and hides the payment icon; false shows the paid price with category colors
     * and a payment icon, and then needs a non-null checkout. Both paths end by refitting the
     * button to its content.
     */
    fun setCheckoutButtonUi(
        isEmpty: Boolean,
        checkout: Checkout?,
        checkoutType: ProductCategory? = ProductCategory.etc,
        mCheckoutBtnTextView: TextView,
        mCheckoutIconImageView: ImageView,
        mCheckoutBtnContainerLayout: LinearLayout,
        colorsCheckout: ColorsCheckout,
        checkoutBtnClickLayout: LinearLayout
    ) {
        val mContext = mCheckoutBtnTextView.context
        var colorStateList: ColorStateList
        LogUtils.logger.log(
            "SalonUtil() " + "setCheckoutButtonUIUI() : checkout: " + checkout?.key + " -> " + checkout?.price + " :: checkoutType : " + checkoutType?.name + " "
        )
        if (isEmpty) {
            mCheckoutBtnTextView.text = mContext.getResources().getString(R.string.btn_Checkout)
            var mFinalColor: Int
            LogUtils.logger.log(
                "SalonUtil() : setCheckoutButton() : colorsCheckout.mBGColor: " + colorsCheckout.mBGColor + " ->  ContextCompat.getColor(mContext, R.color.backgroundWhite): " + ContextCompat.getColor(
                        mContext, R.color.backgroundWhite))
            /// Check Checkout Button's Background color and decide the color palette
            if (SalonMainActivity.isExtremeAnimationOn(mContext)&& colorsCheckout.mBGColor != ContextCompat.getColor(
                    mContext, R.color.backgroundWhite)) {
                // Runs only when extreme animation is on and the background differs from the white
                // resource color. The filter starts as SRC_IN, and a light background switches it
                // to MULTIPLY.
                var colorFilter = PorterDuffColorFilter(
                    colorsCheckout.mButtonColor,
                    PorterDuff.Mode.SRC_IN
                )
                val colorDark: Boolean = ViewUtils.isDarkColor(colorsCheckout.mBGColor)
                LogUtils.logger.log("SalonUtil() : setCheckoutButton() : colorDark: $colorDark ")
                var darkLightColor:Int
                // On a light background the text takes the button color, or white in night mode;
                // on a dark background it is white.
                if (!colorDark) {
                    colorFilter = PorterDuffColorFilter(
                        colorsCheckout.mButtonColor,
                        PorterDuff.Mode.MULTIPLY
                    )
                    darkLightColor = colorsCheckout.mButtonColor
                    if (ViewUtils.getNightModeType(mCheckoutBtnTextView.context.resources) == Configuration.UI_MODE_NIGHT_YES) {
                        darkLightColor =
                            colorsCheckout.mColorWhite
                    }
                } else {
                    darkLightColor = colorsCheckout.mColorWhite
                }
                // foreground
                mCheckoutBtnTextView.setTextColor(darkLightColor)
                // icon
                mCheckoutIconImageView.colorFilter = colorFilter
                // bg
                mCheckoutBtnContainerLayout.setBackgroundResource(R.drawable.ic_button_solid)
                // blendARGB with ratio 0.9 takes 90% of the background and 10% of the button
                // color, giving a faint tint of the button over the background.
                mFinalColor = ColorUtils.blendARGB(
                    colorsCheckout.mButtonColor,
                    colorsCheckout.mBGColor, 0.9f
                )
            } else {
                mCheckoutBtnTextView.setTextColor(colorsCheckout.mColorWhite)
                mCheckoutBtnContainerLayout.setBackgroundResource(R.drawable.ic_button_solid)
                // A 0.0 ratio returns the button color unchanged, so this path fills the button
                // solid with it under white text.
                mFinalColor = ColorUtils.blendARGB(
                    colorsCheckout.mButtonColor,
                    colorsCheckout.mBGColor, 0.0f
                )
            }
            mCheckoutBtnContainerLayout.backgroundTintList = ColorStateList.valueOf(mFinalColor)
            mCheckoutBtnContainerLayout.backgroundTintMode = PorterDuff.Mode.SRC_ATOP
            // The icon is hidden on the empty button in both paths, after any filter set above.
            mCheckoutIconImageView.visibility = View.GONE
        } else {
            var foregroundColor: Int
            var backgroundColor: Int
            mCheckoutBtnContainerLayout.setBackgroundResource(R.drawable.ic_button_solid)
            // Ticket, prepaid and product share the aqua pair, etc uses the input grey pair, and
            // event or null takes the button and background colors of colorsCheckout.
            when (checkoutType) {
                ProductCategory.event -> {
                    foregroundColor = colorsCheckout.mButtonColor
                    backgroundColor = colorsCheckout.mBGColor
                }
                ProductCategory.ticket -> {
                    backgroundColor = ContextCompat.getColor(mContext, R.color.lightBornAqua)
                    foregroundColor = ContextCompat.getColor(mContext, R.color.bornAqua)
                }
                ProductCategory.prepaid -> {
                    backgroundColor = ContextCompat.getColor(mContext, R.color.lightBornAqua)
                    foregroundColor = ContextCompat.getColor(mContext, R.color.bornAqua)
                }
                ProductCategory.product -> {
                    backgroundColor = ContextCompat.getColor(mContext, R.color.lightBornAqua)
                    foregroundColor = ContextCompat.getColor(mContext, R.color.bornAqua)
                }
                ProductCategory.etc -> {
                    backgroundColor = ContextCompat.getColor(mContext, R.color.inputBGColor)
                    foregroundColor = ContextCompat.getColor(mContext, R.color.listTextSecondary)
                }
                else -> {
                    foregroundColor = colorsCheckout.mButtonColor
                    backgroundColor = colorsCheckout.mBGColor
                }
            }
            /// Text
            mCheckoutBtnTextView.setTextColor(foregroundColor)
            /// Background
            var mFinalColor: Int
            // With extreme animation on, event and unlisted types use the 0.9 blend toward the
            // background; ticket and prepaid use it only in night mode and otherwise their plain
            // background, as product and etc always do.
            if (SalonMainActivity.isExtremeAnimationOn(mContext)) {
                mFinalColor = ColorUtils.blendARGB(foregroundColor, backgroundColor, 0.9f)
                colorStateList = when (checkoutType) {
                    ProductCategory.event -> {
                        ColorStateList.valueOf(mFinalColor)
                    }
                    ProductCategory.ticket, ProductCategory.prepaid -> {
                        if (ViewUtils.getNightModeType(mCheckoutBtnTextView.context.resources) == Configuration.UI_MODE_NIGHT_YES) {
                            mFinalColor = ColorUtils.blendARGB(foregroundColor, backgroundColor, 0.9f)
                            ColorStateList.valueOf(mFinalColor)
                        } else {
                            ColorStateList.valueOf(backgroundColor)
                        }
                    }
                    ProductCategory.product, ProductCategory.etc -> {
                        ColorStateList.valueOf(backgroundColor)
                    }
                    else -> {
                        ColorStateList.valueOf(mFinalColor)
                    }
                }
                mCheckoutBtnContainerLayout.backgroundTintList = colorStateList
                // blend mode
                mCheckoutBtnContainerLayout.backgroundTintMode = when(checkoutType) {
                    ProductCategory.ticket, ProductCategory.prepaid -> {
                        if (ViewUtils.getNightModeType(mCheckoutBtnTextView.context.resources) == Configuration.UI_MODE_NIGHT_YES) PorterDuff.Mode.SRC_ATOP else PorterDuff.Mode.SCREEN
                    }
                    ProductCategory.product ->{
                        PorterDuff.Mode.SCREEN
                    }
                    else -> {
                        PorterDuff.Mode.SCREEN
                    }
                }
            } else {
                // Without extreme animation only event and unlisted types get the 0.9 blend;
                // ticket, prepaid, product and etc use their background color as is.
                mFinalColor = ColorUtils.blendARGB(foregroundColor, backgroundColor, 0.9f)
                colorStateList = when (checkoutType) {
                    ProductCategory.event -> {
                        ColorStateList.valueOf(mFinalColor)
                    }
                    ProductCategory.ticket -> {
                        ColorStateList.valueOf(backgroundColor)
                    }
                    ProductCategory.prepaid -> {
                        ColorStateList.valueOf(backgroundColor)
                    }
                    ProductCategory.product -> {
                        ColorStateList.valueOf(backgroundColor)
                    }
                    ProductCategory.etc -> {
                        ColorStateList.valueOf(backgroundColor)
                    }
                    else -> {
                        ColorStateList.valueOf(mFinalColor)
                    }
                }
                mCheckoutBtnContainerLayout.backgroundTintList = colorStateList
            }
            /// blend mode
            mCheckoutBtnContainerLayout.backgroundTintMode =
                if (ViewUtils.getNightModeType(mCheckoutBtnTextView.context.resources) == Configuration.UI_MODE_NIGHT_YES) PorterDuff.Mode.MULTIPLY else PorterDuff.Mode.SCREEN
            /// Icon
            val checkoutEnums: MutableList<PaidType> = ArrayList()
            // checkout must be non-null on the paid path; the !! throws otherwise.
            if (checkout!!.paid_types != null) {
                if (checkout.paid_types!!.values != null) {
                    checkoutEnums.addAll(checkout.paid_types!!.values)
                    // More than one paid type shows the multi icon; a single one shows the card
                    // icon when its payement_type_key is "credit_card" and the cash icon for any
                    // other key.
                    mCheckoutIconImageView.setImageResource(
                        if (checkoutEnums.size > 1) R.drawable.ic_checkout_multi
                        else if (checkoutEnums[0].payement_type_key == "credit_card") R.drawable.ic_creditcard
                        else R.drawable.ic_cash
                    )
                    mCheckoutIconImageView.visibility = View.VISIBLE
                } else {
                    mCheckoutIconImageView.visibility = View.GONE
                }
            } else {
                mCheckoutIconImageView.visibility = View.GONE
            }

            // tint
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The icon tint is set only on API 23 and above, where Context.getColor exists;
                // below that the icon keeps its previous filter.
                if (SalonMainActivity.isExtremeAnimationOn(mContext)) {
                    mCheckoutIconImageView.setColorFilter(foregroundColor)
                } else {
                    var iconColor: Int
                    when (checkoutType) {
                        ProductCategory.event -> {
                            iconColor = mContext.getColor(R.color.bornPurple)
                        }
                        ProductCategory.product, ProductCategory.ticket -> {
                            iconColor = mContext.getColor(R.color.bornAqua)
                        }
                        ProductCategory.prepaid -> {
                            iconColor =
                                if (checkout.paid_types != null) mContext.getColor(R.color.bornAqua) else mContext.getColor(
                                    R.color.toolBarIcon
                                )
                        }
                        ProductCategory.etc -> {
                            iconColor = mContext.getColor(R.color.toolBarIcon)
                        }
                        else -> {
                            iconColor = mContext.getColor(R.color.bornPurple)
                        }
                    }
                    mCheckoutIconImageView.setColorFilter(iconColor)
                }
            }
            // The label becomes the formatted checkout price.
            mCheckoutBtnTextView.text = ViewUtils.formatCurrency(checkout.price)
        }
        // Refitting after the text changes lets the button take the size of its new label.
        fitCheckoutButton(mCheckoutBtnContainerLayout, checkoutBtnClickLayout)

    }

    /**
     * Sizes the checkout button to its content and rounds its corners. The button must sit in a
     * RelativeLayout and have a GradientDrawable background, since both casts throw otherwise. It
     * also re-enables the invisible click layout, which showCheckoutProgress relies on by
     * disabling it afterwards.
     */
    fun fitCheckoutButton(
        mCheckoutBtnLayout: LinearLayout,
        mInvisibleButton: LinearLayout
    ) {
        mInvisibleButton.isEnabled = true
        mCheckoutBtnLayout.measure(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Copies the measured size into the layout params, so the button gets a fixed width and
        // height in place of its previous ones.
        val layoutParams = mCheckoutBtnLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = mCheckoutBtnLayout.measuredWidth
        layoutParams.height = mCheckoutBtnLayout.measuredHeight
        mCheckoutBtnLayout.layoutParams = layoutParams
        mCheckoutBtnLayout.requestLayout()
        // The 10f radius is set on the current background drawable, followed by another layout
        // request.
        val background = mCheckoutBtnLayout.background as GradientDrawable
        background.cornerRadius = 10f
        mCheckoutBtnLayout.requestLayout()
    }

    /**
     * Routes a tap on the checkout button. An event without a usable customer must get one first;
     * otherwise a missing checkout opens the checkout editor, and an existing one opens its
     * receipt.
     */
    fun onCheckoutClicked(
        activity: AppCompatActivity,
        event: Event,
        checkout: Checkout?,
        sale: Sale?
    ) {
        LogUtils.logger.log(
            "onCheckoutClickedListener : checkout_key: " + event.checkout_key + " -> checkout?.price: " + checkout?.price
        )
        // && binds tighter than ||, so this reads as (customer_key is "removedCustomer" and the
        // event has a key) or (customer_key is null or empty and the event has a key). An event
        // without a key never takes this branch.
        if (event.customer_key == "removedCustomer" && !event.key.isNullOrEmpty() || event.customer_key.isNullOrEmpty() && !event.key.isNullOrEmpty()) {
            val reminde = activity.getString(R.string.msg_Enter_customer_first)
            ViewUtils.showToast(reminde, activity)
            // Request code 881 goes both into the args and into startForResult, so the result
            // returns under 881.
            val intent = CustomerSelectActivityArgs(
                881,
                App.getLoggedEmployee().employee,
                null, event, null, null
            )
            intent.startForResult(activity, 881)
            return
        } else if (checkout?.key.isNullOrEmpty()) {
            // A null checkout, or one with a null or empty key, lands here.
            val intent = CheckoutEditArgs(
                event,
                App.getLoggedEmployee().employee
            )
            intent.launchForResult(
                activity,
                CheckoutSectionFragment.REQ_CHECKOUT_EDIT
            )
        } else {
            // Always true at this point, since a null checkout takes the branch above.
            if (checkout != null) {
                val intent = QReceiptArgs(
                    event, sale, checkout,
                    App.getLoggedEmployee().employee, App.urlString
                )
                intent.launchForResult(
                    activity,
                    CheckoutSectionFragment.REQ_RECEIPT
                )
            }
        }
    }

    /**
     * Opens the customer picker and maps calltype to a request code: 881 with a non-empty
     * transition name returns under 887, 885 and 886 return under their own codes, and any other
     * value returns under 887.
     */
    fun openSelectCustomer(
        fromView: View,
        calltype: Int,
        event: Event?,
        transitionName: String?,
        mEmployee: Employee,
        activity: AppCompatActivity
    ) {
        // When an event is passed, mEvent is that same object, so the three assignments below also
        // change the caller's event.
        var mEvent: Event = Event()
        if (event != null) {
            mEvent = event
        }
        mEvent.booked_by_customer = false
        mEvent.salon_key = App.currentSalonPair.key
        // mEmployee.key must be non-null; the !! throws otherwise.
        mEvent.employee_key = mEmployee.key!!
        LogUtils.logger.log(
            "CheckoutSectionFragment: openSelectCustomer calltype:" + calltype + " : event.begin_at" + (if (event != null) ViewUtils.formatDateTimeDashed(
                event.begin_at
            ) else null)
        )
        // Screen position of fromView's top-left corner, used below to find its center.
        val location = IntArray(2)
        fromView.getLocationOnScreen(location)
        val offsetX = location[0]
        val offsetY = location[1]
        val bundle: ActivityOptionsCompat =
            ActivityOptionsCompat.makeSceneTransitionAnimation(activity, fromView, "transition")
        // options is the center of fromView on screen; a view at (100, 400) sized 200 by 80 gives
        // (200, 440).
        val options = Pair(offsetX + fromView.width / 2, offsetY + fromView.height / 2)
        // This branch passes the original event with !!, so calltype 881 with a transition name
        // needs a non-null event.
        if (calltype == 881 && !transitionName.isNullOrEmpty()) {
            val intent = CustomerSelectActivityArgs(
                calltype,
                mEmployee,
                null, event!!, null, options
            )
            intent.startForResult(activity, 887)
        } else {
            // Calltypes 885 and 886 send neither an event nor the center point.
            if (calltype == 885) {
                val customerSelectActivityArgs = CustomerSelectActivityArgs(
                    calltype, mEmployee,
                    null, null,
                    null, null
                )
                customerSelectActivityArgs.startForResult(
                    activity,
                    885
                )
            } else if (calltype == 886) {
                val customerSelectActivityArgs = CustomerSelectActivityArgs(
                    calltype, mEmployee,
                    null, null,
                    null, null
                )
                customerSelectActivityArgs.startForResult(
                    activity,
                    886
                )
            } else {
                // Every other calltype sends the prepared mEvent, a fresh Event when none was
                // passed, together with the center point.
                val customerSelectActivityArgs = CustomerSelectActivityArgs(
                    calltype, mEmployee,
                    null, mEvent,
                    null, options
                )
                customerSelectActivityArgs.startForResult(
                    activity,
                    887
                )
            }
        }
    }

    /**
     * Opens MemoActivity for an event's memo with a shared-element transition from the memo text
     * view. The caller's memo, possibly null, goes out as MEMO_MODEL, and the result returns under
     * CheckoutSectionFragment.memoRequestCodeCompanion.
     */
    fun openMemoActivity(
        event_memo_icon: TextView,
        position: Int?,
        event: Event,
        event_key: String,
        customer: Customer?,
        memo: Memo?,
        activity: AppCompatActivity
    ) {
        val mSalon = App.currentSalonPair.salon
        val mSalonKey: String = App.currentSalonPair.key
        val mEmployee: Employee = App.currentEmployee.employee
        val mEmployeeKey: String = App.currentEmployee.key
        val memoIntent = Intent(activity, MemoActivity::class.java)
        memoIntent.putExtra("EMPLOYEE_MODEL", mEmployee)
        // EMPLOYEE_KEY is added only when the current salon is non-null, while EMPLOYEE_MODEL is
        // added either way.
        if (mSalon != null) {
            memoIntent.putExtra("EMPLOYEE_KEY", mEmployeeKey)

        }
        if (customer != null) {
            memoIntent.putExtra("CUSTOMER_MODEL", customer)

            // CUSTOMER_KEY comes from the event, not from the customer object, and is sent only
            // when a customer is passed.
            val mTest = event.customer_key
            memoIntent.putExtra("CUSTOMER_KEY", mTest)
        }
        memoIntent.putExtra("MEMO_KEY", event.memo_key)
        LogUtils.logger.log("SalonUtil() openMemoActivity : memoText : " + memo?.txt)

        memoIntent.putExtra("MEMO_MODEL", memo)

        memoIntent.putExtra("EVENT_MODEL", event)
        memoIntent.putExtra("EVENT_KEY", event_key)
        // The extra and the shared-element pair below both take the memo view's current transition
        // name.
        memoIntent.putExtra("INTENT_SHARED_ELEMENT_NAME", ViewCompat.getTransitionName(event_memo_icon))
        // Adds ReflowText extras built from the memo text view to the same intent.
        ReflowText.putExtras(memoIntent, ReflowText.TextViewReflowable(event_memo_icon))
        val p: androidx.core.util.Pair<View, String> = androidx.core.util.Pair.create(
            event_memo_icon
            ,
            ViewCompat.getTransitionName(event_memo_icon)
        )
        val compat: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
            activity, p)
        activity.startActivityForResult(memoIntent, CheckoutSectionFragment.memoRequestCodeCompanion, compat.toBundle())
    }

    fun openFeeds(activity: AppCompatActivity) {
        val feedsIntent = Intent(activity, FeedsActivity::class.java)
        activity.startActivity(feedsIntent)
    }

    /**
     * Started for a result under request code 223.
     */
    fun openNotifications(activity: AppCompatActivity) {
        val notificationsIntent = Intent(activity, NotificationActivity::class.java)
        activity.startActivityForResult(notificationsIntent, 223)
    }

    /**
     * Sets the URL as the SMS button's text and wires up to three buttons, each only if non-null:
     * mMapSalonButton shares the URL by SMS, mGoogleMapBtn opens it as a web link, and
     * mUrlBookingButton opens RevisitBookingActivity.
     */
    fun setupUrlButtons(
        mContext: Context,
        urlString: String,
        mSmsShareButton: TextView?,
        mMapSalonButton: View?,
        mGoogleMapBtn: ImageView?,
        mUrlBookingButton: View?,
        mCustomer: Customer?
    ) {
        mSmsShareButton?.text = urlString
        if (mMapSalonButton != null) {
            mMapSalonButton.setSafeOnClickListener(
                SmsShareClickListener(mContext, urlString, mCustomer)
            )
        }
        if (mGoogleMapBtn != null) {
            mGoogleMapBtn.setSafeOnClickListener(
                BookingLinkClickListener(mContext, urlString)
            )
        }
        if (mUrlBookingButton != null) {
            mUrlBookingButton.setSafeOnClickListener(
                RevisitBookingClickListener(mContext, urlString)
            )
        }
    }

    /**
     * Removes the child mBreaktimeKey under memberRef(mEmployeeKey) and reports through the delete
     * listeners. With either key empty nothing is removed, only the failure toast shows, and
     * commonCallback is not called.
     */
    fun fetchBreaktime(
        mBreaktimeKey: String,
        mEmployeeKey: String,
        activity: AppCompatActivity,
        commonCallback: ResultCallback
    ) {
        if (mBreaktimeKey.isNotEmpty() && mEmployeeKey.isNotEmpty()) {
            val employee_timeRef: DatabaseReference? = DataService().memberRef(mEmployeeKey)?.child(
                mBreaktimeKey
            )
            // When memberRef yields null the chain stops here: nothing is removed, no toast shows
            // and commonCallback is not called.
            employee_timeRef?.removeValue()?.addOnCompleteListener(
                DeleteReservationListener(
                    activity,
                    commonCallback
                )
            )?.addOnFailureListener(DeleteReservationFailureListener(activity, commonCallback))
        } else {
            val reminder = activity.getString(R.string.btn_Update_failed)
            ViewUtils.showToast(reminder, activity)
        }
    }

    /**
     * Looks up the feature by the enum constant's name in the current employee's permission
     * features. It returns true only when that entry exists with is_enable true; a missing
     * permission, map or entry gives false.
     */
    fun isFeatureEnabled(featureType: FeatureFlag): Boolean {
        val mEmployeePermission = SalonMainActivity.permission
        val mFeatures: HashMap<String, Feature>? = mEmployeePermission?.features
        if (mFeatures?.get(featureType.name) != null) {
            val mFeature: Feature? = mFeatures[featureType.name]
            if (mFeature?.is_enable == true) {
                LogUtils.logger.log(
                    "SalonUtil() : getEmployeePermission -> featureType : " + featureType.name + " -> TRUE"
                )
                return true
            }
        }
        LogUtils.logger.log(
            "SalonUtil() : getEmployeePermission -> featureType : " + featureType.name + " -> FALSE"
        )
        return false

    }

    /**
     * Same lookup as isFeatureEnabled, but reads is_visible.
     */
    fun isFeatureVisible(featureType: FeatureFlag): Boolean {

        val mEmployeePermission = SalonMainActivity.permission
        val mFeatures = mEmployeePermission?.features
        if (mFeatures?.get(featureType.name) != null) {
            val mFeature = mFeatures[featureType.name]
            if (mFeature?.is_visible == true) {
                LogUtils.logger.log(
                    "SalonUtil() : getEmployeePermission -> featureType : " + featureType.name + " -> is_visible : TRUE"
                )
                return true
            }
        }
        LogUtils.logger.log(
            "SalonUtil() : getEmployeePermission -> featureType : " + featureType.name + " -> is_visible : FALSE"
        )
        return false

    }

    /**
     * Builds a comma-separated summary of an event's services followed by its ticket services.
     * Each name gets "x" and the count appended when the count is above 1, and the first ticket
     * service is preceded by the bracketed ticket title. With no services of either kind, an event
     * without a customer gets the touch-to-enter prompt and one with a customer gets the
     * no-service text.
     */
    fun getServiceNames2(mContext: Context, event: Event): String {
        // Service Name
        var servicesList = ArrayList<Service>()
        var ticketServices = ArrayList<TicketService>()
        var eventServiceNames = ""
        if ((event.services != null && event.services!!.isNotEmpty()) ||
            (event.ticket_service_list != null && event.ticket_service_list!!.isNotEmpty())) {

            if (event.services != null) {
                servicesList.addAll(event.services!!.values)
            }
            if (event.ticket_service_list != null) {
                ticketServices = event.ticket_service_list!!
            }
            // Each name is written with a leading ", ", which the removeRange below strips once
            // from the front.
            for (t in servicesList.indices) {
                try {
                    eventServiceNames += ", " + servicesList[t].name
                    if (servicesList[t].count != null && servicesList[t].count!! > 1) {
                        eventServiceNames += "x" + servicesList[t].count
                    }
                } catch (e: Exception) {
                    eventServiceNames += ", ERROR"
                }
            }
            for (t in ticketServices.indices) {
                try {
                    // For services cut (count 1) and color (count 2) plus one ticket service trim,
                    // the text builds up as ", cut, colorx2, [ticket title] trim" and ends as
                    // "cut, colorx2, [ticket title] trim".
                    if (t == 0) {
                        eventServiceNames += ", [" + mContext.resources.getString(R.string.title_ticket) + "]"

                        eventServiceNames += " " + ticketServices[t].name
                    } else {
                        eventServiceNames += ", " + ticketServices[t].name
                    }
                    if (ticketServices[t].count != null && ticketServices[t].count!! > 1) {
                        eventServiceNames += "x" + ticketServices[t].count
                    }
                } catch (e: Exception) {
                    eventServiceNames += ", ERROR"
                }
            }
            // The outer check guarantees that at least one entry was appended, so the text holds
            // at least the two characters removed here.
            eventServiceNames = eventServiceNames.removeRange(0..1)
        } else if (event.customer_key.isNullOrEmpty()) {
            eventServiceNames = mContext.resources.getString(R.string.msg_Touch_to_enter)
        } else {
            eventServiceNames = mContext.getString(R.string.desc_No_service)
        }
        LogUtils.logger.log(
            "getServiceNames() : event : " + event.key + " -> serviceName : " + eventServiceNames + " "
        )
        return eventServiceNames
    }

    /**
     * Starts EventStatusTextUpdater on a new thread for the given view; what it writes is the
     * event's checkout or time status, not service names.
     */
    fun loadServiceNameInBackground(
        mContext: Context,
        event: Event,
        sale: Sale?,
        mServiceNameTextView: TextView
    ) {
        val serviceNameUpdater = EventStatusTextUpdater(mContext, mServiceNameTextView, event, sale)
        Thread(serviceNameUpdater).start()
    }

    /**
     * Starts EventStatusLabelUpdater on a new thread; the label itself is set on the main thread
     * through runOnUiThread.
     */
    fun loadEventStatusInBackground(
        mContext: Context,
        event: Event,
        mEventStatusTextView: TextView,
        event_shown_screen: DisplayMode
    ) {
        val eventStatusUpdater = EventStatusLabelUpdater(
            mContext,
            mEventStatusTextView,
            event_shown_screen,
            event
        )
        Thread(eventStatusUpdater).start()
    }

    /**
     * A ticket is usable when it has no removed reason, is not expired and has at least one use
     * left. Expiry is inclusive: expired_at equal to Clock().nowSeconds() already fails. A
     * max_count below 1 also fails, whatever the usages.
     */
    fun isTicketUsable(item: Ticket, mCount: Int): Boolean {
        val mMaxCount = item.max_count
        val mRemaining = CheckoutHelper().getRemainingTicketCount(item)
        if (!item.removed_reason.isNullOrEmpty()) {
            return false
        } else if (item.expired_at != null && item.expired_at!! <= Clock().nowSeconds()) {
            return false
        } else if (mMaxCount < 1 || mRemaining < 1) {
            return false
        }
        return true
    }

    /**
     * Starts from max_count and subtracts the counts of usages that have a checkout key, a null
     * count subtracting 0. For max_count 10 with a checked-out usage of 2 and an unchecked one of
     * 3 the result is 8. It can drop below zero when checked-out counts exceed max_count.
     */
    fun getRemainingTicketCount(item: Ticket): Int {
        var mRemaining = item.max_count
        if (item.event_usages != null) {
            for (usage in item.event_usages!!) {
                // only usages that were checked out count against the ticket
                if (!usage.value.checkout_key.isNullOrEmpty()) {
                    mRemaining -= usage.value.count ?: 0
                }
            }
        }
        return mRemaining
    }

    /**
     * Maps a sale to the category that drives checkout colors. No sale means an event. A sale with
     * exactly one type key that is etc, ticket or prepaid gets that category; anything else,
     * including no keys, several keys or a single other key, becomes product.
     */
    fun getCheckoutType(sale: Sale?): ProductCategory {
        var checkout_type: ProductCategory? = null
        if (sale != null) {
            if (sale.sale_type_keys != null && sale.sale_type_keys!!.size == 1) {
                if (sale.sale_type_keys != null && sale.sale_type_keys!!.containsKey(
                        ProductCategory.etc.name)
                ) {
                    checkout_type = ProductCategory.etc
                } else if (sale.sale_type_keys != null && sale.sale_type_keys!!.containsKey(
                        ProductCategory.ticket.name)
                ) {
                    checkout_type = ProductCategory.ticket
                } else if (sale.sale_type_keys != null && sale.sale_type_keys!!.containsKey(
                        ProductCategory.prepaid.name)
                ) {
                    checkout_type = ProductCategory.prepaid
                }
            }
            if (checkout_type == null) {
                checkout_type = ProductCategory.product
            }
        } else {
            checkout_type = ProductCategory.event
        }
        return checkout_type
    }

    /**
     * Joins the event's service keys, not their names, with ", " in map order, so keys a and b
     * give "a, b".
     */
    fun getServiceNameForAnalytics(event: Event): String {
        var mServiceNames: String = ""
        if (event.services != null) {
            for (mService in event.services!!.keys) {
                mServiceNames += ", " + mService
            }
        }
        LogUtils.logger.log("SalonUtil() getServiceNameForAnalytics : $mServiceNames")
        // With no services the string is empty, removeRange throws and the catch swallows it, so
        // the result is an empty string.
        try {
            mServiceNames = mServiceNames.removeRange(0..1)
        } catch (e: Exception) {

        }
        return mServiceNames
    }

    /**
     * Returns the beta flag held by SalonMainActivity, which may be null.
     */
    fun getSalonFlag(): Boolean? {
        return SalonMainActivity.getBetaOn()
    }

    /**
     * Returns the summed prepaid and ticket menu prices, the type titles and the item names of a
     * sale. Prepaid, ticket and etc parts are added in that order, each title and name followed by
     * ", ", and the last two characters of both strings are cut at the end. The etc part adds the
     * sale's annotation as an item name.
     */
    fun getSalePriceInfo(sale: Sale?, context: Context): Triple<Double, String, String> {
        var totalPrice = 0.0
        var typeName = ""
        var itemName = ""
        if (sale != null && sale.sale_type_keys != null && sale.sale_type_keys!!.containsKey(ProductCategory.prepaid.name)) {
            if (sale.prepaid_menus != null) {
                for (item in sale.prepaid_menus!!) {
                    totalPrice += item.value.price
                    itemName += "" + item.value.name + ", "
                }
            }
            typeName =
                context.getString(R.string.title_sales_prepaid) + ", "
            LogUtils.logger.log("getSalePriceTypeName : prepaid case : typeName:$typeName -> itemName:$itemName : totalPrice:$totalPrice")
        }
        // A sale with prepaid menu A at 100.0, ticket menu B at 50.0 and no etc key yields 150.0,
        // the prepaid and ticket titles joined by ", ", and "A, B".
        if (sale != null && sale.sale_type_keys != null && sale.sale_type_keys!!.containsKey(ProductCategory.ticket.name)) {
            if (sale.ticket_menus != null) {
                for (item in sale.ticket_menus!!) {
                    totalPrice += item.value.price
                    itemName += "" + item.value.name + ", "
                }
            }
            typeName =
                typeName + context.getString(R.string.title_sales_ticket) + ", "
            LogUtils.logger.log("getSalePriceTypeName : ticket case : typeName:$typeName -> itemName:$itemName : totalPrice:$totalPrice")
        }

        // The etc part also applies when the sale is null or its sale_type_keys is null or empty,
        // so such sales always get the etc title.
        if ((sale != null && sale.sale_type_keys != null && sale.sale_type_keys!!.containsKey(ProductCategory.etc.name)) || sale?.sale_type_keys.isNullOrEmpty()) {
            typeName = typeName + context.getString(R.string.title_sales_etc) + ", "
            itemName += "" + sale?.annotation + ", "
            LogUtils.logger.log("getSalePriceTypeName : etc case : typeName:$typeName -> itemName:$itemName : totalPrice:$totalPrice")
        }
        typeName = ViewUtils.removeLastChars(typeName, 2)!!
        itemName = ViewUtils.removeLastChars(itemName, 2)!!
        return Triple(totalPrice, typeName, itemName)
    }

    /**
     * Loads the event's memo once from the database and fills the memo row through
     * MemoValueListener. When DataService gives no reference, the row shows the prompt straight
     * away and taps open the memo editor without a memo.
     */
    fun updateMemoView(
        event: Event,
        event_key: String,
        customer: Customer?,
        customerLayout: View,
        customerMemo: TextView,
        memoIconContainer: View,
        memoNumber: TextView,
        activity: AppCompatActivity
    ) {
        val mContext = customerLayout.context
        // The empty Memo is only the listener's starting value; the listener replaces it with the
        // parsed one.
        val memo = Memo()
        val memoRef = DataService().memoChildRef(event.memo_key)


        if (memoRef != null) {
            memoRef.addListenerForSingleValueEvent(
                MemoValueListener(
                    memo,
                    activity,
                    customerMemo,
                    mContext,
                    memoIconContainer,
                    memoNumber,
                    customerLayout,
                    event,
                    event_key,
                    customer
                )
            )
        } else {
            // Without a reference the prompt is dimmed only when extreme animation is on, matching
            // the listener's empty-memo case.
            if (SalonMainActivity.isExtremeAnimationOn(activity)) customerMemo.alpha = 0.7f
            customerMemo.text = activity.getString(R.string.btn_Write_event_memo)
            memoIconContainer.visibility = View.GONE
            TextStyler(null, null, customerMemo)
            customerLayout.setSafeOnClickListener {
                openMemoActivity(
                    customerMemo,
                    null,
                    event,
                    event_key,
                    customer,
                    null,
                    activity
                )
            }
        }
    }

    /*
    Shows an asset value change and the remaining amount
     */
    fun updateAssetValueView(itemType: String,changeAssetValue: AssetValue, value:AssetValue?, mTextView: TextView?, mQuickAssetsButton: View?, mTextView2: TextView?, activity: AppCompatActivity) {
        // Formats the change amount: count units show a whole number through value_times_s and
        // currency units go through formatCurrency, both with "+" before positive amounts. A
        // change of 3.0 counts shows "+" with the times string for 3, and -2.7 counts shows the
        // string for -2, since toInt truncates. Any other unit type leaves mTextView unchanged.
        val mTextString: String
        val amount = changeAssetValue.value ?: 0.0
        var mValueString: String? = ""
        if (changeAssetValue.unit_type == "count") {
            mValueString = if (amount > 0) "+" else ""
            mValueString += String.format(activity.getString(R.string.value_times_s), amount.toInt())
            mTextString = mValueString
            mTextView?.text = mTextString
        } else if (changeAssetValue.unit_type == "currency") {
            if (amount > 0) {
                mValueString = ViewUtils.formatCurrency(amount)
                mTextString = "+$mValueString"
                mTextView?.text = mTextString
            } else {
                mValueString =  ViewUtils.formatCurrency(amount)
                mTextString = mValueString
                mTextView?.text = mTextString
            }
        }
        // Purchase and reserve items use the aqua pair, use items the purple pair, and any other
        // item type the grey pair.
        if(itemType == PurchaseType.purchase.name ||itemType == PurchaseType.reserve.name){
            mQuickAssetsButton?.backgroundTintList = ColorStateList.valueOf(ViewUtils.getCompatColor(activity, R.color.lightBornAqua))
            mTextView?.setTextColor(ViewUtils.getCompatColor(activity,R.color.bornAqua))
        } else if(itemType == PurchaseType.use.name){
            mQuickAssetsButton?.backgroundTintList = ColorStateList.valueOf(ViewUtils.getCompatColor(activity, R.color.lightBornPurple))
            mTextView?.setTextColor(ViewUtils.getCompatColor(activity,R.color.bornPurple))
        } else {
            mQuickAssetsButton?.backgroundTintList = ColorStateList.valueOf(ViewUtils.getCompatColor(activity, R.color.backgroundLightGray))
            mTextView?.setTextColor(ViewUtils.getCompatColor(activity,R.color.titleTextGray))

        }
        // The remaining line is written only with a value whose unit is count or currency;
        // otherwise mTextView2 keeps its text.
        if(value!=null) {
            val total = value.value ?: 0.0
            val remains: String = activity.getString(R.string.value_remains_common) + ": "
            if (value.unit_type == "count") {
                val remainUnitValue = String.format(activity.getString(R.string.value_times_s), total.toInt())
                mTextView2?.text = remains +  remainUnitValue
            } else if (value.unit_type == "currency") {
                val remainAmountValue = ViewUtils.formatCurrency(total)
                mTextView2?.text = remains +  remainAmountValue
            }
        }
        mTextView?.let { TextStyler(null, null, it) }
        mTextView2?.let { TextStyler(null, null, it) }
    }


    /**
     * Chooses the paid or unpaid look of the checkout button for an event, or for a sale when
     * there is no event. An item that starts later today hides the whole checkout layout instead.
     * With neither event nor sale nothing changes.
     */
    fun updateCheckout(
        event: Event?,
        sale: Sale?,
        checkout: Checkout,
        checkoutType: ProductCategory?,
        checkoutLayout: RelativeLayout?,
        checkoutBtnTextView: TextView,
        checkoutIconImageView: ImageView,
        checkoutBtnContainerLayout: LinearLayout,
        checkoutBtnClickLayout: LinearLayout,
        colorsCheckout: ColorsCheckout
    ) {
        LogUtils.logger.log(
            "CheckoutSectionAdapter : updateCheckout : checkoutType: " + checkoutType?.name + " event:" + event?.key + " sale: " + sale?.key + " -> sale.checkout_key: " + sale?.checkout_key
        )
        if (event != null) {
            // Hides the layout only when Clock().isToday accepts the start date and the start is
            // still in the future; begin_at is in seconds and is scaled by 1000 against the
            // current millis.
            if (Clock().isToday(Clock().toDate(event.begin_at)) && event.begin_at * 1000 > org.joda.time.DateTimeUtils.currentTimeMillis()) {
                checkoutLayout?.visibility = View.GONE
                return
            }
            // An event counts as checked out when checkout_key is non-null, even if empty, and
            // always uses the event category; the sale path below needs a non-empty key and uses
            // checkoutType.
            if (event.checkout_key != null) {
                CheckoutHelper().setCheckoutButtonUi(
                    false, checkout, ProductCategory.event, checkoutBtnTextView, checkoutIconImageView,
                    checkoutBtnContainerLayout, colorsCheckout, checkoutBtnClickLayout
                )
            } else {
                CheckoutHelper().setCheckoutButtonUi(
                    true, null, ProductCategory.event, checkoutBtnTextView, checkoutIconImageView,
                    checkoutBtnContainerLayout, colorsCheckout, checkoutBtnClickLayout
                )
            }
        } else if (sale != null) {
            LogUtils.logger.log("SalonUtil() updateCheckout() : sale.checkout_key : " + sale.checkout_key)
            // Same later-today rule as for events, applied to sale_at.
            if (Clock().isToday(Clock().toDate(sale.sale_at)) && sale.sale_at * 1000 > org.joda.time.DateTimeUtils.currentTimeMillis()) {
                checkoutLayout?.visibility = View.GONE
                LogUtils.logger.log(
                    "SalonUtil() updateCheckout() : sale.sale_at : " + ViewUtils.formatDateWithPattern(sale.sale_at, "yyyy-MM-dd") + " : " + Clock().isToday(Clock().toDate(sale.sale_at))
                )
                return
            }
            if (!sale.checkout_key.isNullOrEmpty()) {
                LogUtils.logger.log("SalonUtil() updateCheckout() : sale.checkout_key : " + sale.checkout_key + " -> Show sale price")
                CheckoutHelper().setCheckoutButtonUi(
                    false, checkout, checkoutType, checkoutBtnTextView, checkoutIconImageView,
                    checkoutBtnContainerLayout, colorsCheckout, checkoutBtnClickLayout
                )
            } else {
                LogUtils.logger.log("SalonUtil() updateCheckout() : sale.checkout_key : " + sale.checkout_key + " NULL -> Show Checkout Button")
                CheckoutHelper().setCheckoutButtonUi(
                    true, null, checkoutType, checkoutBtnTextView, checkoutIconImageView,
                    checkoutBtnContainerLayout, colorsCheckout, checkoutBtnClickLayout
                )
            }
        }
    }

    // The checkout button under the names and argument order that the popup callers use.
    fun updateCheckout2(
        event: Event?, sale: Sale?, checkout: Checkout, productCategory: ProductCategory?, layout: RelativeLayout?,
        btn_checkout_icon: ImageView, btn_checkout: TextView, btn_checkout_container: LinearLayout,
        btn_checkout_clickable_container: LinearLayout, colors: ColorsCheckout
    ) = updateCheckout(event, sale, checkout, productCategory, layout, btn_checkout, btn_checkout_icon, btn_checkout_container, btn_checkout_clickable_container, colors)

    // A popup whose event or sale has no checkout yet shows the empty checkout button.
    fun updateCheckoutButton(
        isEvent: Boolean, sale: Sale?, btn_checkout: TextView, btn_checkout_icon: ImageView,
        btn_checkout_container: LinearLayout, colors: ColorsCheckout, btn_checkout_clickable_container: LinearLayout
    ) = setCheckoutButtonUi(
        true, null, if (isEvent) ProductCategory.event else getCheckoutType(sale), btn_checkout, btn_checkout_icon,
        btn_checkout_container, colors, btn_checkout_clickable_container
    )

    // The other names under which callers reach the helpers of this class.
    fun setEventStatus(mContext: Context, event: Event, mEventStatusTextView: TextView, event_shown_screen: DisplayMode) =
        loadEventStatusInBackground(mContext, event, mEventStatusTextView, event_shown_screen)
    /**
     * toAssetViewModel, fromTicket and fromPrepaid all call createAssetViewModel; the last two
     * only fix the argument type.
     */
    fun toAssetViewModel(item: Any) = createAssetViewModel(item)
    fun fromTicket(item: Ticket) = createAssetViewModel(item)
    fun fromPrepaid(item: Prepaid) = createAssetViewModel(item)
    /**
     * getServicesText and getMenuText return the same string from getServiceNames2.
     */
    fun getServicesText(mContext: Context, event: Event) = getServiceNames2(mContext, event)
    fun getMenuText(mContext: Context, event: Event) = getServiceNames2(mContext, event)
    fun bindExpiry(mExpiredAtTextView: TextView, mExpiredNotice: TextView, item: Double?) = updateExpiryWarning(mExpiredAtTextView, mExpiredNotice, item)
    fun isRecentlyCreated(customer: Customer) = isNewCustomer(customer)
    fun printSaleCheckoutReq(saleCheckoutReq: onCallSaleCheckoutReq) = logCheckoutRequest(saleCheckoutReq)
    fun openNotificationList(activity: AppCompatActivity) = openNotifications(activity)
    fun openFeaturedList(activity: AppCompatActivity) = openFeeds(activity)

    /**
     * Sets the strike-through, the checkout button and the memo row for an event row, or the price
     * details and colors for a sale row. An event wins when both are given, and with neither
     * nothing changes.
     */
    fun updateEventCheckoutView(
        event: Event?,
        sale: Sale?,
        checkoutServiceTextView: TextView,
        checkoutButtonLayout: View,
        eventStatusTextView: TextView,
        checkoutItemLayout: View?,
        memoLayout: LinearLayout
    ) {

        val activity = checkoutServiceTextView.context

        if (event != null) {
            // The status label is set asynchronously in LIST mode, so it may appear after the rest
            // of this method has run.
            CheckoutHelper().loadEventStatusInBackground(activity, event, eventStatusTextView, DisplayMode.LIST)
            // A cancelled event is struck through and hides the checkout button; otherwise the
            // strike-through flag is cleared, and the button shows while the event runs or after
            // it ends but hides before it starts.
            if (!event.cancel_reason.isNullOrEmpty()) {
                checkoutServiceTextView.paintFlags = checkoutServiceTextView.paintFlags or STRIKE_THRU_TEXT_FLAG
                checkoutButtonLayout.visibility = View.GONE
                checkoutItemLayout?.alpha = 1f
            } else if (event.begin_at * 1000 <= org.joda.time.DateTimeUtils.currentTimeMillis() && org.joda.time.DateTimeUtils.currentTimeMillis() < event.end_at * 1000) {
                checkoutServiceTextView.paintFlags = checkoutServiceTextView.paintFlags and STRIKE_THRU_TEXT_FLAG.inv()
                checkoutButtonLayout.visibility = View.VISIBLE
                checkoutItemLayout?.alpha = 1f
            } else if (event.begin_at * 1000 > org.joda.time.DateTimeUtils.currentTimeMillis()) {
                checkoutServiceTextView.paintFlags = checkoutServiceTextView.paintFlags and STRIKE_THRU_TEXT_FLAG.inv()
                checkoutButtonLayout.visibility = View.GONE
                checkoutItemLayout?.alpha = 1f
            } else {
                checkoutServiceTextView.paintFlags = checkoutServiceTextView.paintFlags and STRIKE_THRU_TEXT_FLAG.inv()
                checkoutButtonLayout.visibility = View.VISIBLE
                checkoutItemLayout?.alpha = 1f
            }
            // The memo row is shown only to the logged-in employee the event belongs to.
            if (App.getLoggedEmployee().key != event.employee_key) {
                memoLayout.visibility = View.GONE
            } else {
                memoLayout.visibility = View.VISIBLE
            }
        } else if (sale != null) {
            // For a sale the status view carries the item names from getSalePriceInfo and the
            // service view the sale's annotation.
            eventStatusTextView.visibility = View.VISIBLE
            val pair = CheckoutHelper().getSalePriceInfo(sale, activity)
            eventStatusTextView.text = pair.third
            checkoutServiceTextView.paintFlags = checkoutServiceTextView.paintFlags and STRIKE_THRU_TEXT_FLAG.inv()
            checkoutServiceTextView.text = sale.annotation
            checkoutItemLayout?.alpha = 1f

            if (App.getLoggedEmployee().key != null) {

                memoLayout.visibility = View.GONE

            } else {
                memoLayout.visibility = View.VISIBLE
            }
            val textcolor: Int
            // Grey for etc sales and for sales without type keys, aqua for all others.
            textcolor = if (sale.sale_type_keys != null && sale.sale_type_keys!!.containsKey(ProductCategory.etc.name)) {

                R.color.titleTextGray
            } else if (sale.sale_type_keys == null || sale.sale_type_keys!!.isEmpty()) {

                R.color.titleTextGray
            } else {

                R.color.bornAqua
            }
            eventStatusTextView.setTextColor(ContextCompat.getColor(activity,textcolor))
            TextStyler(null, null, checkoutServiceTextView)
            TextStyler(null, null, eventStatusTextView)
        }
    }


    /**
     * Shows an expiry date and a badge for it. item is the expiry time on the same scale as
     * Clock().nowSeconds(), and null hides both views. The badge reads Expired once that time has
     * passed, Until today later on the same day, "D - n" for fewer than 14 days ahead, and is
     * hidden further out.
     */
    fun updateExpiryWarning(mExpiredAtTextView: TextView, mExpiredNotice: TextView, item:Double?) {
        val mContext = mExpiredAtTextView.context
        if ( item!= null) {
            mExpiredAtTextView.visibility = View.VISIBLE
            mExpiredAtTextView.text = item.let { ViewUtils.formatDateWithPattern(it, "yyyy-MM-dd") }
            val now = Clock().nowSeconds()
            val todayStart = Clock().startOfDay(now)
            // Days between Clock().startOfDay of the expiry and of now, divided by 86400 and
            // truncated; starts three 86400-second days apart give 3.
            val remaingDays = ((Clock().startOfDay(item) - todayStart) / 86400.0).toInt()
            // Checked first, so an expiry earlier today reads Expired rather than Until today.
            if (item <= now) {
                mExpiredNotice.visibility = View.VISIBLE
                mExpiredNotice.text = mContext.getString(R.string.desc_Expired)
                mExpiredNotice.backgroundTintList =
                    ColorStateList.valueOf(ViewUtils.getCompatColor(mContext, R.color.navIconDarkGray))

            } else if (Clock().isSameDay(item, now) && item > now) {
                mExpiredNotice.visibility = View.VISIBLE
                mExpiredNotice.text = mContext.getString(R.string.desc_Until_today)
                mExpiredNotice.backgroundTintList =
                    ColorStateList.valueOf(ViewUtils.getCompatColor(mContext, R.color.discountSelectedTextColor))
            } else if (item > now && remaingDays < 14) {
                // Remaining days from 1 to 13 show "D - 1" up to "D - 13"; 14 or more falls to the
                // else and hides the badge.
                mExpiredNotice.visibility = View.VISIBLE
                mExpiredNotice.text = "D - $remaingDays"
                mExpiredNotice.backgroundTintList =
                    ColorStateList.valueOf(ViewUtils.getCompatColor(mContext, R.color.minus_color))

            } else {
                mExpiredNotice.visibility = View.GONE

            }
        } else {
            mExpiredAtTextView.visibility = View.GONE
            mExpiredNotice.visibility = View.GONE
        }

    }

    // divide data into checkoutItems by the plan Type
    fun divideCheckoutItems(
        context: Context,
        divideType: PlanType,
        eventList: ArrayList<CheckoutMergedEventItem>?,
        saleList: ArrayList<CheckoutMergedSaleItem>?,
        mFetchedBase: Double?,
        mFetchedEnd:Double?,
        callback: DivideCallback
    ){
        // Groups events and sales into CheckoutDayModel buckets on a background task and returns
        // the result through callback. The date pattern picked from divideType is handed to
        // CheckoutDayDivider together with empty working lists, the fetched range and the start
        // time.
        val startTime = System.currentTimeMillis()
        LogUtils.logger.log("DivideEvent() : START : " + divideType.name + " : startTime : " + startTime + " ")
        // Day, week, month-daily and unlisted plan types use a day pattern, one- and two-month
        // plans a month pattern, and the year plan a year pattern.
        val format = when (divideType) {
            PlanType.ONE_DAY -> "yyyy-MM-dd"
            PlanType.ONE_WEEK -> "yyyy-MM-dd"
            PlanType.ONE_MONTH -> "yyyy-MM"
            PlanType.TWO_MONTH -> "yyyy-MM"
            PlanType.ONE_YEAR -> "yyyy"
            PlanType.MONTH_DAILY -> "yyyy-MM-dd"
            else -> "yyyy-MM-dd"
        }
        val checkoutDayDivider= CheckoutDayDivider(eventList, java.util.ArrayList(), saleList, java.util.ArrayList(), ArrayList(), mFetchedEnd, divideType,
            mFetchedBase, format,java.util.ArrayList(), startTime
        )
        // Runs the divider through nanotasks; on failure only a log line is written and callback
        // is not called.
        com.fabiendevos.nanotasks.Tasks.executeInBackground(context, checkoutDayDivider, CheckoutDataCallback(callback))
    }

    /**
     * Computes a period in epoch seconds from a day model's year, month and day for divideType.
     * month and day must be non-null, since the !! throws otherwise.
     */
    fun calculateBeginEnd(
        mDayModel: CheckoutDayModel,
        divideType: PlanType
    ): Pair<Double, Double> {
        var beginAt: Double

        var mBeginAtJoda: org.joda.time.DateTime = org.joda.time.DateTime().withDate(mDayModel.year.toInt(), mDayModel.month!!.toInt(), mDayModel.day!!.toInt()).withTimeAtStartOfDay()

        var mEndJoda: org.joda.time.base.BaseDateTime

        // The end is the start plus one day, one week, one month, two months or one year; unlisted
        // types use one day.
        mEndJoda = when (divideType) {
            PlanType.ONE_DAY ->
                mBeginAtJoda.plusDays(1)
            PlanType.ONE_WEEK ->
                mBeginAtJoda.plusWeeks(1)
            PlanType.ONE_MONTH -> {
                mBeginAtJoda.plusMonths(1)
            }
            PlanType.TWO_MONTH -> {
                mBeginAtJoda.plusMonths(2)
            }
            PlanType.ONE_YEAR -> {
                mBeginAtJoda.plusYears(1)
            }
            PlanType.MONTH_DAILY -> {
                // MONTH_DAILY ignores the day and rebuilds the start from the first day of the given
                // month.
                mBeginAtJoda = org.joda.time.DateTime().withDate(mDayModel.year.toInt(), mDayModel.month!!.toInt(), 1).withTimeAtStartOfDay()
                // MONTH_DAILY starts at the first of the month and ends one second before the next
                // month begins.
                mBeginAtJoda.plusMonths(1).minusSeconds(1)

            }
            else -> {
                mBeginAtJoda.plusDays(1)

            }
        }
        val mEndDayJoda = mBeginAtJoda.minusDays(0)
        // The first returned value is one second before the end instant in whole seconds, so for
        // ONE_DAY it is 23:59:59 of the given day; the second returned value is the start instant
        // in seconds.
        beginAt = (mEndJoda.getMillis() / 1000).toDouble() - 1
        val finishedAt = (mEndDayJoda.getMillis() / 1000).toDouble()
        val dayLength = Clock().daysBetween(mBeginAtJoda, mEndDayJoda) - 1
        LogUtils.logger.log("calculateBeginEndAtJoda() : " + Clock().toDate(beginAt).time + " -> " + Clock().toDate(finishedAt).time + " : " + dayLength + " Days")
        return Pair(beginAt, finishedAt)
    }
    /**
     * Writes each field of the request to the log, one line per value; null key lists are skipped.
     */
    fun logCheckoutRequest(saleCheckoutReq: onCallSaleCheckoutReq) {
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : salon_key : " + saleCheckoutReq.salon_key)
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : employee_key : " + saleCheckoutReq.employee_key)
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : author_employee_key : " + saleCheckoutReq.author_employee_key)
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : customer_key : " + saleCheckoutReq.customer_key)
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : checkout_key : " + saleCheckoutReq.checkout_key)
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : sale_key : " + saleCheckoutReq.sale_key)

        for (item in saleCheckoutReq.paid_types) {
            LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : paid_types : name : " + item.key + " -> " + item.value.name)
            LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : paid_types : payement_type_key : " + item.key + " -> " + item.value.payement_type_key)
            LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : paid_types : price : " + item.key + " -> " + item.value.price)
            LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : paid_types : reserve_fund_rate : " + item.key + " -> " + item.value.reserve_fund_rate)
        }
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : is_manual_price : " + saleCheckoutReq.is_manual_price)

        for (item in saleCheckoutReq.checkout_factors) {
            LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : checkout_factors : is_manual : " + item.key + " -> " + item.value.is_manual)
            LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : checkout_factors : price : " + item.key + " -> " + item.value.price)
            LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : checkout_factors : price_rate : " + item.key + " -> " + item.value.price_rate)
            LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : checkout_factors : title : " + item.key + " -> " + item.value.title)
            LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : checkout_factors : type : " + item.key + " -> " + item.value.type)
        }
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : reserve_fund : " + saleCheckoutReq.reserve_fund)
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : is_manual_reserve_fund : " + saleCheckoutReq.is_manual_reserve_fund)
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : annotation : " + saleCheckoutReq.annotation)
        if (saleCheckoutReq.sale_type_keys != null) {
            for (item in saleCheckoutReq.sale_type_keys!!) {
                LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : sale_type_keys : " + item.key)
            }
        }
        if (saleCheckoutReq.ticket_menu_key_list != null) {
            for (item in saleCheckoutReq.ticket_menu_key_list!!) {
                LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : ticket_menu_key_list : $item")
            }
        }
        if (saleCheckoutReq.prepaid_menu_key_list != null) {
            for (item in saleCheckoutReq.prepaid_menu_key_list!!) {
                LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : prepaid_menu_key_list : $item")
            }
        }
        if (saleCheckoutReq.product_key_list != null) {
            for (item in saleCheckoutReq.product_key_list!!) {
                LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() : saleCheckoutReq : product_key_list : $item")
            }
        }
    }

    /**
     * Picks the name shown for a customer from the salon's customer_name_render_type. Unset or
     * display_name prefers a non-empty display_name, then name; no_name always shows the localized
     * customer label; any other value shows name. Whenever the chosen name is missing, the label
     * from ViewUtils.getLocalizedString for localeInfo is used, or the app's own string when that
     * returns null.
     */
    fun getCustomerDisplayName(customer: Customer?, localeInfo: String?, context: AppCompatActivity): String {
        //Customer Name,DisplayName

        val customer_name_render_type: String? =
            App.currentSalonPair.salon.setting.customer_name_render_type
        var mCustomerName: String = if (customer_name_render_type == null) {
            if (customer?.display_name?.isNotEmpty() == true) {
                customer.display_name ?: customer.name ?: (ViewUtils.getLocalizedString(
                    Locale(localeInfo),
                    R.string.sub_Customer,
                    context
                ) ?: context.getString(R.string.sub_Customer))
            } else {
                customer?.name ?: (ViewUtils.getLocalizedString(
                    Locale(localeInfo),
                    R.string.sub_Customer,
                    context
                ) ?: context.getString(R.string.sub_Customer))
            }
        } else if (customer_name_render_type == NameDisplayMode.no_name.name) {
            ViewUtils.getLocalizedString(Locale(localeInfo), R.string.sub_Customer, context) ?: context.getString(R.string.sub_Customer)
        } else if (customer_name_render_type == NameDisplayMode.display_name.name) {
            if (customer?.display_name?.isNotEmpty() == true) {
                customer.display_name ?: customer.name ?: (ViewUtils.getLocalizedString(
                    Locale(localeInfo),
                    R.string.sub_Customer,
                    context
                ) ?: context.getString(R.string.sub_Customer))
            } else {
                customer?.name ?: (ViewUtils.getLocalizedString(
                    Locale(localeInfo),
                    R.string.sub_Customer,
                    context
                ) ?: context.getString(R.string.sub_Customer))
            }
        } else {
            customer?.name ?: (ViewUtils.getLocalizedString(
                Locale(localeInfo),
                R.string.sub_Customer,
                context
            ) ?: context.getString(R.string.sub_Customer))
        }
        return mCustomerName
    }

    // true when the customer was created less than five minutes ago
    fun isNewCustomer(customer: Customer): Boolean {
        if (customer.created_at != null) {
            // Compares now with created_at in seconds: a customer created 200 seconds ago is new,
            // one created 300 or more seconds ago is not, and a null created_at is never new.
            val now = (System.currentTimeMillis() / 1000).toDouble()
            if (now - customer.created_at!! < 300.0) {
                return true
            }
        }
        return false
    }

    /**
     * Wraps a prepaid or a ticket in a CustomerAssetViewModel for the asset list; any other type
     * returns an empty model.
     */
    fun createAssetViewModel(item: Any): CustomerAssetViewModel {
        val viewModel = CustomerAssetViewModel()
        when (item) {
            is Prepaid -> {
                viewModel.asset_type = ProductCategory.prepaid
                viewModel.prepaid = item
                viewModel.main_text = item.name
                // For prepaid the main value is the current balance and the sub value the initial
                // balance.
                viewModel.main_value = item.balance_price
                viewModel.sub_value = item.initial_balance_price
            }
            is Ticket -> {
                // For a ticket the main value is the remaining count from getRemainingTicketCount
                // and the sub value init_max_count, with the expiry date as sub text when it is
                // set.
                val mRemaining = CheckoutHelper().getRemainingTicketCount(item)
                viewModel.asset_type = ProductCategory.ticket
                viewModel.ticket = item
                viewModel.main_text = item.name
                viewModel.sub_text = item.expired_at?.let { ViewUtils.formatDateWithPattern(it, "yyyy-MM-dd") }
                viewModel.main_value = mRemaining.toDouble()
                viewModel.sub_value = item.init_max_count.toDouble()
            }
            else -> return viewModel
        }
        return viewModel
    }
}
