/*
 * Forwards a click on a salon row to the adapter's item listener, passing the salon entity and
 * position captured when the row was bound, plus the row's root view.
 */
package com.lorbefen.android.ui.adapter

import android.view.View
import com.lorbefen.android.model.SalonSearchEntity

class ItemClickHandler(private val holder: SalonListAdapter.SalonViewHolder,
                                private val adapter: SalonListAdapter,
                                private val entity: SalonSearchEntity,
                                private val position: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        onItemClicked(view)
    }

    private fun onItemClicked(view: View) {
        adapter.onItemClickListener.onItemClick(entity, position, holder.v)
    }
}
