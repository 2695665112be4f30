/*
 * Handles the checkout lookup result started by SaleCheckoutPopupRunnable for a sale. On success
 * it fills the checkout button for the sale's product category, loads the service name into the
 * popup body, and arms the button so that SaleDismissCallback opens checkout once the dialog
 * closes. On failure it hides the button container.
 */
package com.lorbefen.android.utils

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lorbefen.android.R
import com.lorbefen.android.model.Checkout

class SaleCheckoutFetchCallback(private val runnable: SaleCheckoutPopupRunnable): ResultCallback {

    override fun onResult(result: Boolean, values: Any?) {
        if (result) {
            // A null or non-Checkout value delivered with a true result makes this cast throw.
            val checkout = values as Checkout

            LogUtils.logger.log("Popup : onSale(): getCheckout : $result -> checkout: ${checkout.price}")
            val checkoutHelper = CheckoutHelper()
            // The category is derived from the sale, which may be null, instead of the fixed event
            // category used on the event path.
            val productCategory = CheckoutHelper().getCheckoutType(runnable.sale)
            checkoutHelper.updateCheckout2(
                event = null,
                sale = runnable.sale,
                checkout = checkout,
                productCategory = productCategory,
                layout = runnable.eventPopup.dialogView.findViewById(R.id.btn_container),
                btn_checkout_icon = runnable.eventPopup.dialogView.findViewById(R.id.btn_checkout_icon),
                btn_checkout = runnable.eventPopup.dialogView.findViewById(R.id.btn_checkout),
                btn_checkout_container = runnable.eventPopup.dialogView.findViewById(R.id.btn_checkout_container),
                btn_checkout_clickable_container = runnable.eventPopup.dialogView.findViewById(R.id.btn_checkout_clickable_container),
                colors = EventPopup.getColorsCheckout(runnable.eventPopup)
            )

            val checkoutHelper2 = CheckoutHelper()
            // The service name is written into the dialog's poptip_body_content view, using both
            // the event and the sale.
            checkoutHelper2.loadServiceNameInBackground(
                runnable.eventPopup.activity,
                runnable.event,
                runnable.sale,
                runnable.eventPopup.dialogView.findViewById(R.id.poptip_body_content)
            )

            // Each click replaces the dismiss listener and carries this fetched checkout, together
            // with the runnable's sale, on to SaleDismissCallback.
            runnable.eventPopup.dialogView.findViewById<LinearLayout>(R.id.btn_checkout_clickable_container).setSafeOnClickListener {
                runnable.eventPopup.swipeDialog.setOnDismissListener(
                    SaleDismissCallback(
                        runnable,
                        checkout
                    )
                )
            }
            runnable.eventPopup.dialogView.findViewById<RelativeLayout>(R.id.btn_container).visibility = View.VISIBLE
        } else {
            LogUtils.logger.log("Popup : getCheckout : $result -> FAIL")
            runnable.eventPopup.dialogView.findViewById<RelativeLayout>(R.id.btn_container).visibility = View.GONE
        }
    }
}
