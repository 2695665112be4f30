/*
 * Updates the toolbar container's selected state as the page scrolls, selecting it while the
 * recycler view is scrolled away from the top and deselecting it at the top. The recycler view,
 * toolbar container and button are looked up on the activity at every scroll change.
 */
package com.lorbefen.android.ui.activity

import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lorbefen.android.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

internal class ScrollChangeListener(private val activity: CustomerSelectActivity) : View.OnScrollChangeListener {

    override fun onScrollChange(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // canScrollVertically(-1) reports whether content lies above the visible area, so false
        // means the list is already showing its first row.
        if (this.activity.findViewById<RecyclerView>(R.id.recycler_view).canScrollVertically(-1)) {
            val group: ViewGroup = this.activity.findViewById<ConstraintLayout>(R.id.container_toolbar)
            group.isSelected = true
        } else {
            // At the top the toolbar is deselected and the scroll-to-top button is hidden,
            // which is no longer needed there.
            val group: ViewGroup = this.activity.findViewById<ConstraintLayout>(R.id.container_toolbar)
            group.isSelected = false
            this.activity.findViewById<FloatingActionButton>(R.id.fab_scroll_top).hide()
        }
    }

}
