/*
 * Scroll-state listener for NotificationActivity's noti_list. When a scroll-state change finds
 * that the list cannot scroll further down, it asks the activity for the next page of
 * notifications.
 */
package com.lorbefen.android.ui.activity

import androidx.recyclerview.widget.RecyclerView

import com.lorbefen.android.R
import com.lorbefen.android.utils.DateFormatUtils
import com.lorbefen.android.utils.LogUtils

// Loads the next page of notifications once the list reaches its bottom
class ListScrollListener(private val activity: NotificationActivity) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when {
            // The top check runs first, so a list too short to scroll either way counts as at the
            // top and loads nothing.
            !activity.findViewById<RecyclerView>(R.id.noti_list).canScrollVertically(-1) -> {
                LogUtils.Logger.log("TOP OF LIST")
            }
            !activity.findViewById<RecyclerView>(R.id.noti_list).canScrollVertically(1) -> {
                // The adapter's last createdAt is the cursor. Every state change seen at the
                // bottom, such as settling and then idle, starts another load.
                activity.loadNotifications(
                    activity.getNotificationKey(),
                    activity.getNotificationAdapter().getLastCreatedAt()
                )
                LogUtils.Logger.log("END OF LIST : " + DateFormatUtils.formatTimestamp(activity.getNotificationAdapter().getLastCreatedAt().toLong(), "yyyy-MM-dd h:mm"))
                activity.setLoadingMore(true)
            }

        }
    }
}
