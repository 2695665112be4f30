/*
 * Acts after the swipe dialog closes for an event that has no checkout yet. On a true result it
 * deselects and restores the source view, notifies the popup callback, then starts checkout for
 * the event with a null checkout and a null sale.
 */
package com.lorbefen.android.utils

import com.lorbefen.android.widget.SwipeDismissDialog

class OpenCheckoutDismissCallback(private val runnable: EventCheckoutPopupRunnable) : SwipeDismissDialog.BooleanCallback {

    override fun onResult(result: Boolean) {
        if (result) {
            runnable.view?.isSelected = false
            EventPopup.restoreSourceView(runnable.eventPopup, view = runnable.view, isList = false, calendarDay = null)
            runnable.popupCallback.onDismiss2()
            LogUtils.logger.log("Popup() -> Event Clicked -> open Checkout case -> btn_checkout_clickable_container CLICKED! -> After POPUP CLOSED!!!")
            val checkoutHelper = CheckoutHelper()
            checkoutHelper.onCheckoutClicked(runnable.eventPopup.activity, runnable.event, null, null)
        }
    }
}
