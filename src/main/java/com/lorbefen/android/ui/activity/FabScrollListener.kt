/*
 * Shows or hides the fab_scroll_top button as the recycler view's scroll state changes, looking
 * the button up on the activity at each change.
 */
package com.lorbefen.android.ui.activity

import androidx.recyclerview.widget.RecyclerView

import com.lorbefen.android.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabScrollListener(private val activity: CustomerSelectActivity) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Other states, such as settling after a fling, leave the button as it is, so it stays
        // visible until scrolling comes to rest.
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // Idle hides the button and dragging shows it.
                this.activity.findViewById<FloatingActionButton>(R.id.fab_scroll_top).hide()
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                this.activity.findViewById<FloatingActionButton>(R.id.fab_scroll_top).show()
            }
        }
    }
}
