/*
 * Acts once the swipe dialog reports its dismissal after the checkout button was clicked. On a
 * true result it deselects and restores the source view, notifies the popup callback, then opens
 * checkout for the event with the already-fetched checkout record.
 */
package com.lorbefen.android.utils

import com.lorbefen.android.model.Checkout
import com.lorbefen.android.widget.SwipeDismissDialog

class CheckoutDismissCallback(private val runnable: EventCheckoutPopupRunnable, private val checkout: Checkout?) :
    SwipeDismissDialog.BooleanCallback {

    override fun onResult(result: Boolean) {
        // A false result leaves the view, the callback and checkout untouched.
        if (result) {
            runnable.view?.isSelected = false
            EventPopup.restoreSourceView(runnable.eventPopup, view = runnable.view, isList = false, calendarDay = null)
            runnable.popupCallback.onDismiss2()
            LogUtils.logger.log("Popup() -> Event Clicked -> Open Receipt case -> btn_checkout_clickable_container CLICKED! -> After POPUP CLOSED!!!")
            val checkoutHelper = CheckoutHelper()
            checkoutHelper.onCheckoutClicked(runnable.eventPopup.activity, runnable.event, checkout, null)
        }
    }
}
