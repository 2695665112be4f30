/*
 * Passes a row click to the adapter's listener as an event click, with the row view, position,
 * customer key and data, the avatar view, the event and its key, and false. Clicks on rows that
 * have no event pair do nothing.
 */
package com.lorbefen.android.ui.adapter

import android.view.View
import com.lorbefen.android.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Custom click listener for items in checkout list
 */
internal class ItemClickListener(private val applyUi: CustomerUpdateRunnable): (View) -> Unit {
    /**
     * Whenever an event pair is present, customerPair must be non-null, or the !! throws on click.
     */
    override fun invoke(view: View) {
        // Only handle clicks for events
        applyUi.task.eventPair?.let { eventPair ->
            applyUi.task.adapter.listener.onEventClick(
                applyUi.task.holder.itemView,
                applyUi.task.position,
                applyUi.task.customerPair!!.key,
                applyUi.task.holder.itemView.findViewById<CircleImageView>(R.id.checkout_customer_image),
                applyUi.task.customerPair!!.customer,
                eventPair.event,
                eventPair.key.orEmpty(),
                false
            )
        }
    }
}
