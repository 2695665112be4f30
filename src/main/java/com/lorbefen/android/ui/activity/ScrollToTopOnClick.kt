/*
 * Click handler that smoothly scrolls the activity's noti_list back to its first item, whichever
 * view was clicked.
 */
package com.lorbefen.android.ui.activity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorbefen.android.R

class ScrollToTopOnClick(private val activity: NotificationActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        val pv = activity.findViewById<RecyclerView>(R.id.noti_list)
        pv.smoothScrollToPosition(0)
    }
}
