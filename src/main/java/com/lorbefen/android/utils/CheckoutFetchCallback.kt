/*
 * Handles the result of the checkout lookup started by EventCheckoutPopupRunnable. On success it
 * fills the popup's checkout button from the fetched record and arms it; on failure it only logs.
 * Clicking the button does not open checkout directly, because it only installs a dismiss listener
 * so that CheckoutDismissCallback acts after the dialog closes.
 */
package com.lorbefen.android.utils

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lorbefen.android.R
import com.lorbefen.android.model.Checkout

class CheckoutFetchCallback(
    private val runnable: EventCheckoutPopupRunnable
) : ResultCallback {


    override fun onResult(result: Boolean, values: Any?) {
        if (result) {
            // A null or non-Checkout value delivered with a true result makes this cast throw.
            val checkout = values as Checkout
            LogUtils.logger.log("Popup : getCheckout (383): $result -> checkout: ${checkout.price}")
            val checkoutHelper = CheckoutHelper()
            checkoutHelper.updateCheckout2(
                event = runnable.event,
                sale = null,
                checkout = checkout,
                productCategory = ProductCategory.event,
                layout = runnable.eventPopup.dialogView.findViewById<RelativeLayout>(R.id.btn_container),
                btn_checkout_icon = runnable.eventPopup.dialogView.findViewById<ImageView>(R.id.btn_checkout_icon),
                btn_checkout = runnable.eventPopup.dialogView.findViewById(R.id.btn_checkout),
                btn_checkout_container = runnable.eventPopup.dialogView.findViewById(R.id.btn_checkout_container),
                btn_checkout_clickable_container = runnable.eventPopup.dialogView.findViewById(R.id.btn_checkout_clickable_container),
                colors = EventPopup.getColorsCheckout(runnable.eventPopup)
            )
            // Each click replaces the dialog's dismiss listener, so the checkout fetched here is
            // the one handed on when the popup closes.
            runnable.eventPopup.dialogView.findViewById<LinearLayout>(R.id.btn_checkout_clickable_container).setSafeOnClickListener {
                runnable.eventPopup.swipeDialog.setOnDismissListener(
                    CheckoutDismissCallback(
                        runnable,
                        checkout
                    )
                )
            }
            runnable.eventPopup.dialogView.findViewById<RelativeLayout>(R.id.btn_container).visibility = View.VISIBLE
        } else {
            // On failure the button container keeps whatever visibility it had, unlike the sale
            // variant, which hides it.
            LogUtils.logger.log("Popup : getCheckout : $result -> FAIL")
        }
    }
}
