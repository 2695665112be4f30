package com.lorbefen.android.ui.activity

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lorbefen.android.R

// Marks the toolbar as selected while the list is scrolled away from its top
class ToolbarScrollListener(private val activity: NotificationActivity) : View.OnScrollChangeListener {
    override fun onScrollChange(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Looks both views up on every scroll event, so the activity layout must hold both ids.
        val v = activity.findViewById<ConstraintLayout>(R.id.noti_toolbar)
        val pv = activity.findViewById<RecyclerView>(R.id.noti_list)
        // canScrollVertically(-1) is true only when rows lie above the visible ones, so the
        // toolbar is selected while the list is scrolled down.
        val sDown = pv.canScrollVertically(-1)
        v.isSelected = sDown
    }
}
