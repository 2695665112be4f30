package com.lorbefen.android.ui.adapter

import android.view.HapticFeedbackConstants
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutItem
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.model.Sale
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.DateUtils
import com.lorbefen.android.utils.EventCheckoutType
import com.lorbefen.android.utils.LogUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.jvm.internal.Ref

class CheckoutSectionAdapter: SectionAdapter() {


    /**
     * Posts a fade-and-scale reveal of the row to the UI thread; meant to be started on a
     * background thread, since view changes must run on the main thread.
     */
    private inner class ShowItemTask(holder2: RecyclerView.ViewHolder): Runnable {

        val holder: RecyclerView.ViewHolder = holder2

        override fun run() {
            activity.runOnUiThread(ShowItemAnimation(holder))
        }

        inner class ShowItemAnimation(holder2: RecyclerView.ViewHolder): Runnable {

            val holder: RecyclerView.ViewHolder = holder2

            override fun run() {
                // Only a hidden row is animated, so a repeated "more events" result does not
                // replay the reveal on a row already showing.
                if  (holder.itemView.visibility == View.GONE) {
                    holder.itemView.visibility = View.VISIBLE
                    // Starts transparent at 95% size so the overshoot interpolator settles the row
                    // at full size over 300 ms.
                    holder.itemView.alpha = 0f
                    holder.itemView.scaleX = 0.95f
                    holder.itemView.scaleY = 0.95f
                    holder.itemView.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setInterpolator(OvershootInterpolator())
                        .setDuration(300)
                        .start()
                }
            }

        }
    }

    /**
     * Takes the activity explicitly because this class is nested, not inner, and cannot reach the
     * adapter's activity.
     */
    private class HideItemTask(holder2: RecyclerView.ViewHolder, activity2: AppCompatActivity): Runnable {

        val holder: RecyclerView.ViewHolder = holder2
        val activity: AppCompatActivity = activity2

        override fun run() {
            activity.runOnUiThread{
                holder.itemView.visibility = View.GONE
            }
        }

    }

    inner class MoreEventsListener(holder2: FooterViewHolder): ValueEventListener {

        private val holder: FooterViewHolder = holder2

        /**
         * A failed or cancelled query hides the footer, so it shows only when more events are
         * known to exist.
         */
        override fun onCancelled(dataSnapshotError: DatabaseError) {
            holder.itemView.visibility = View.GONE
            LogUtils.log("checkIfMoreEvents : FAIL")
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.exists()) {
                LogUtils.log("checkIfMoreEvents : dataSnapshot exists : ${dataSnapshot.childrenCount}")
                Thread(ShowItemTask(holder)).start()
            } else {
                LogUtils.log("checkIfMoreEvents : dataSnapshot didn\'t exist")
                // The activity may be null here, in which case the footer keeps its current
                // visibility.
                val activity = this@CheckoutSectionAdapter.activity
                activity?.let {
                    Thread(HideItemTask(holder, it)).start()
                }
            }
        }
    }

    /**
     * The Ref's element must be an EventCheckoutType and the holder an EventViewHolder, or the
     * casts throw when the task runs.
     */
    private inner class CheckoutStatusTask(
        private val checkoutType: Ref.ObjectRef<*>,
        private val holder: RecyclerView.ViewHolder
    ): Runnable {

        override fun run() {
            activity.runOnUiThread {
                CheckoutHelper().updateCheckoutStatus(
                    true,
                    null,
                    checkoutType.element as EventCheckoutType,
                    (holder as EventViewHolder).statusText,
                    (holder as EventViewHolder).statusIcon,
                    (holder as EventViewHolder).statusLayout,
                    context,
                    (holder as EventViewHolder).statusContainer
                )
            }
        }
    }

    /**
     * The row's event gets the customer's key before the listener runs, so the event passed on
     * carries it.
     */
    private fun checkoutClickAction(customerPair: CustomerPair, checkout: Checkout?, row: CheckoutRow): (View) -> Unit = {
        val event = row.eventPair?.event
        val sale = row.sale
        event?.customer_key = customerPair.key
        LogUtils.log("CheckoutSectionAdapter : checkoutBtnClickableContainer Clicked! : getCustomerDataTask() : ${event?.customer_key} -> checkoutKey : ${checkout?.key} : ${checkout?.price} :: sale: ${sale?.key}")
        listener.onCheckoutClick(it, R.id.position, checkout, event, sale)
    }

    private fun eventClickAction(
        holder: RecyclerView.ViewHolder,
        position: Int,
        customerPair: CustomerPair?,
        eventPair: EventPair?
    ): (View) -> Unit = {
        if (eventPair != null) {
            // The customer pair must be non-null whenever the event pair is, since the key is read
            // with a non-null assertion.
            listener.onEventClick(
                holder.itemView,
                position,
                customerPair!!.key,
                holder.itemView.findViewById<CircleImageView>(R.id.checkout_customer_image),
                customerPair?.customer,
                eventPair.event,
                eventPair.key,
                false
            )
        }
    }

    private fun itemClickAction(
        holder: RecyclerView.ViewHolder,
        position: Int,
        customerPair: CustomerPair?,
        eventPair: EventPair?,
        sale: Sale?,
        saleKey: String?
    ): (View) -> Unit = action@{
        // The haptic tick fires on every tap, even when the tap is then ignored below.
        holder.itemView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        // A sale takes precedence over the event; the event pair is not passed on for sale rows.
        if (sale != null) {
            listener.onSaleClick(
                it,
                position,
                it.findViewById<CircleImageView>(R.id.checkout_customer_image),
                customerPair?.customer,
                null,
                sale,
                saleKey,
                false
            )
        } else {
            // In saved-events-only mode, taps on rows whose event key is null, empty or
            // "tempEventKey" are ignored.
            if (isSavedEventsOnly) {
                if (!isSavedEventsOnly) {
                    return@action
                }
                if (eventPair?.key.isNullOrEmpty()) {
                    return@action
                }
                if (eventPair?.key == "tempEventKey") {
                    return@action
                }
            }

            // An event without a start time starts at the beginning of the section's day
            if (eventPair?.event?.begin_at == null || eventPair?.event?.begin_at == 0.0) {
                // Assumes the item at this position is a CheckoutItem; any other type throws a
                // ClassCastException.
                val dayModel = (items[position] as CheckoutItem).dayModel
                if (dayModel != null) {
                    val dateString = "${dayModel.year}-${dayModel.month}-${dayModel.day}"
                    val millis = DateFormatter2().toMillis(dateString, "yyyy-MM-dd")
                    // begin_at is kept in seconds; for example, a date parsing to
                    // 1,700,000,000,000 ms is stored as 1,700,000,000. This changes the event
                    // object itself, so the default stays on later taps.
                    eventPair?.event?.begin_at = millis / 1000
                    LogUtils.log("CheckoutSectionAdapter : holder: click : ${eventPair?.event?.let { event -> DateUtils.formatDate(event.begin_at) }}")
                }
            }

            if (eventPair != null) {
                listener.onEventClick(
                    it,
                    position,
                    customerPair!!.key,
                    it.findViewById<CircleImageView>(R.id.checkout_customer_image),
                    customerPair?.customer,
                    eventPair.event,
                    eventPair.key,
                    false
                )
            }
        }
    }

}
