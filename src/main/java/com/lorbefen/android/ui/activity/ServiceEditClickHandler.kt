/*
 * A View click handler (a View to Unit function) that opens an EventPopup and sets up swipe
 * dismissal. It passes itself to ServiceEditDialogCallback, which reads its fields when the popup
 * is dismissed. glideRequestManager must be non-null when clicked, or the !! throws.
 */
package com.lorbefen.android.ui.activity

import android.view.View
import com.bumptech.glide.RequestManager
import com.lorbefen.android.onlineservice.ExpandableDataProvider
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.widget.SwipeDismissDialog

class ServiceEditClickHandler(
    val activity: ServiceListOnlineActivity,
    val view: View,
    val glideRequestManager: RequestManager?,
    val swipeDialog: SwipeDismissDialog,
    val isSection: Boolean,
    val sectionIndex: Int,
    val item: ExpandableDataProvider.ChildItem?,
    val serviceType: String
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        val setupDialog = EventPopup(activity, view, glideRequestManager!!)
        setupDialog.setupSwipeDismiss(
            swipeDialog,
            ServiceEditDialogCallback(this)
        )
    }
}
