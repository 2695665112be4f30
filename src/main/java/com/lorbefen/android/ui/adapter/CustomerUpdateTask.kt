/*
 * Carries everything one row update needs. When run on any thread, it posts a
 * CustomerUpdateRunnable to the activity's UI thread, so all view changes happen there. The
 * runnable and the click listener later read these fields.
 */
package com.lorbefen.android.ui.adapter

import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.model.Sale

/**
 * Custom Runnable for processing normal customer/event data updates
 */
internal class CustomerUpdateTask(
    val adapter: CheckoutSectionAdapter,
    val customerPair: CustomerPair?,
    val eventPair: EventPair?,
    val position: Int,
    val sale: Sale?,
    val checkout: Checkout?,
    val holder: CheckoutSectionAdapter.SectionViewHolder
) : Runnable {
    override fun run() {
        // UI thread operations
        adapter.activity.runOnUiThread(CustomerUpdateRunnable(this))
    }
}
