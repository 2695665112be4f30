/*
 * Decides the checkout button for a sale popup. When the sale carries a checkout key, it fetches
 * that record and lets SaleCheckoutFetchCallback fill the button. Otherwise it shows the button in
 * its event-style default at once. The callbacks it creates read its public fields back.
 */
package com.lorbefen.android.utils

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lorbefen.android.R
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Sale

class SaleCheckoutPopupRunnable(
    val eventPopup: EventPopup,
    val sale: Sale?,
    val event: Event,
    val view: View?,
    val popupCallback: EventPopup.PopupCallback
) :
    Runnable {
    override fun run() {
        // A null sale yields a null key, so it takes the no-checkout branch.
        val checkoutKey = sale?.checkout_key
        if (checkoutKey.isNullOrEmpty() == false) {
            LogUtils.logger.log("Popup : onSale(): getCheckout : ${sale?.checkout_key}")
            val firebaseInterface = FirebaseInterface(eventPopup.context)
            firebaseInterface.getSalonCheckout(
                null,
                sale?.salon_key ?: "error",
                sale?.checkout_key ?: "error",
                SaleCheckoutFetchCallback(this)
            )
        } else {
            LogUtils.logger.log("Popup : getCheckout : null")
            eventPopup.dialogView.findViewById<RelativeLayout>(R.id.btn_container).visibility = View.VISIBLE
            val checkoutHelper = CheckoutHelper()
            // Unlike the event variant, this path makes no begin, end or cancel check and sets no
            // click listener, and the button is always made visible.
            checkoutHelper.updateCheckoutButton(
                isEvent = true,
                sale = null,
                btn_checkout = eventPopup.dialogView.findViewById(R.id.btn_checkout),
                btn_checkout_icon = eventPopup.dialogView.findViewById<ImageView>(R.id.btn_checkout_icon),
                btn_checkout_container = eventPopup.dialogView.findViewById(R.id.btn_checkout_container),
                colors = EventPopup.getColorsCheckout(eventPopup),
                btn_checkout_clickable_container = eventPopup.dialogView.findViewById(R.id.btn_checkout_clickable_container)
            )
        }
    }
}
