package com.lorbefen.android.ui.activity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorbefen.android.R

/**
 * Scrolls the list smoothly to position 0, its first item; the clicked view is unused.
 */
internal class ScrollToTopListener(private val activity: CustomerSelectActivity) : (View) -> Unit {
    override fun invoke(v: View) {
        this.activity.findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
    }

}
