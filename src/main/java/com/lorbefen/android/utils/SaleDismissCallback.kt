/*
 * Runs when the swipe dialog closes after the sale checkout button was clicked. On a true result
 * it deselects and restores the source view, notifies the popup callback, then opens checkout with
 * the event, the fetched checkout and the sale.
 */
package com.lorbefen.android.utils

import com.lorbefen.android.model.Checkout
import com.lorbefen.android.widget.SwipeDismissDialog

class SaleDismissCallback(private val runnable: SaleCheckoutPopupRunnable, private val checkout: Checkout) :
    SwipeDismissDialog.BooleanCallback {

    override fun onResult(result: Boolean) {
        if (result) {
            // View may be null, so this uses `?.`, like the event variants.
            runnable.view?.isSelected = false
            EventPopup.restoreSourceView(runnable.eventPopup, view = runnable.view, isList = false, calendarDay = null)
            runnable.popupCallback.onDismiss2()
            val checkoutHelper = CheckoutHelper()
            checkoutHelper.onCheckoutClicked(runnable.eventPopup.activity, runnable.event, checkout, runnable.sale)
        }
    }
}
