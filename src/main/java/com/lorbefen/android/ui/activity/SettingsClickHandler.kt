/*
 * A View click handler that opens an EventPopup with swipe dismissal, passing itself to
 * SettingsDialogCallback. On dismissal, that callback removes item through the activity.
 * glideRequestManager is forced non-null when clicked.
 */
package com.lorbefen.android.ui.activity

import android.view.View
import com.bumptech.glide.RequestManager
import com.lorbefen.android.onlineservice.ExpandableDataProvider
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.widget.SwipeDismissDialog

class SettingsClickHandler(
    val activity: ServiceListOnlineActivity,
    val view: View,
    val glideRequestManager: RequestManager?,
    val swipeDialog: SwipeDismissDialog,
    val withPosition: Boolean,
    val item: ExpandableDataProvider.ChildItem,
    val position: Int
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        val setupDialog = EventPopup(activity, view, glideRequestManager!!)
        setupDialog.setupSwipeDismiss(
            swipeDialog,
            SettingsDialogCallback(this)
        )
    }
}
