/*
 * Refreshes an event popup after its data changes and decides how its checkout button looks. run
 * first redraws the dialog data and rebinds the event click handling. It then either fetches an
 * existing checkout record asynchronously, handing itself to CheckoutFetchCallback, or, when there
 * is no checkout key, shows an open-checkout button for events that are not canceled and have
 * begun or ended. CheckoutFetchCallback, CheckoutDismissCallback and OpenCheckoutDismissCallback
 * read its public fields after run returns.
 */
package com.lorbefen.android.utils

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Salon
import com.lorbefen.android.weekview.WeekViewEvent
import de.hdodenhof.circleimageview.CircleImageView

class EventCheckoutPopupRunnable(
    val eventPopup: EventPopup,
    private val weekViewEvent: WeekViewEvent?,
    val event: Event,
    private val customer: Customer?,
    private val salon: Salon,
    val view: View?,
    val popupCallback: EventPopup.PopupCallback,
    private val editContainer: ConstraintLayout,
    private val startContainer: FrameLayout?,
    private val startView: View?,
    private val employee: Employee,
    private val thumbnailView: CircleImageView
) : Runnable {
    override fun run() {
        eventPopup.updateDialogDataAfterDataChanged(
            eventPopup.glideRequestManager,
            weekViewEvent,
            mDialog = eventPopup.dialogView,
            eventModel = event,
            customer = customer,
            salonModel = salon,
            sourceView = view,
            isList = false,
            calendarDay = null,
            popupCallback = popupCallback
        )
        // Click handling is rebound right after the redraw so that it uses the same event,
        // customer and salon values as the refreshed dialog.
        eventPopup.setupEventClick(
            weekViewEvent,
            editContainer,
            startContainer,
            startView,
            event,
            customer,
            salon,
            employee,
            imageView =
            thumbnailView,
            sourceView = view,
            isList = false,
            calendarDay = null,
            popupCallback = popupCallback
        )
        // A null or empty key goes to the else branch; any other text starts a fetch.
        if (event.checkout_key.isNullOrEmpty() == false) {
            LogUtils.logger.log("Popup : getCheckout (383): ${event.checkout_key}")
            val firebaseInterface = FirebaseInterface(eventPopup.context)
            // The button container keeps its current visibility until CheckoutFetchCallback
            // answers. Only salon_key can fall back to the placeholder here, because checkout_key
            // is non-empty in this branch.
            firebaseInterface.getSalonCheckout(
                null,
                event.salon_key ?: "error",
                event.checkout_key ?: "error",
                CheckoutFetchCallback(this)
            )
        } else {
            LogUtils.logger.log("Popup : getCheckout : null")
            // show the checkout button if the event has started or ended and has not been canceled
            val cancelReason = event.cancel_reason
            // Each side reads the clock through a separate getNowSeconds call. Example: with now
            // at 1000, begin_at 900 and end_at 1200 show the button; begin_at 1100 and end_at 1200
            // hide it. Any non-empty cancel_reason hides it whatever the times are.
            if (cancelReason.isNullOrEmpty() &&
                (((event.begin_at <= DateFormatter2().getNowSeconds()) || (event.end_at <= DateFormatter2().getNowSeconds()))
                )
            ) {
                val checkoutHelper = CheckoutHelper()
                checkoutHelper.updateCheckoutButton(
                    isEvent = true,
                    sale = null,
                    btn_checkout = eventPopup.dialogView.findViewById(R.id.btn_checkout),
                    btn_checkout_icon = eventPopup.dialogView.findViewById<ImageView>(R.id.btn_checkout_icon),
                    btn_checkout_container = eventPopup.dialogView.findViewById(R.id.btn_checkout_container),
                    colors = EventPopup.getColorsCheckout(eventPopup),
                    btn_checkout_clickable_container = eventPopup.dialogView.findViewById(R.id.btn_checkout_clickable_container)
                )
                // The click only installs the dismiss listener; OpenCheckoutDismissCallback opens
                // checkout with no record once the dialog is swiped away.
                eventPopup.dialogView.findViewById<LinearLayout>(R.id.btn_checkout_clickable_container).setSafeOnClickListener {
                    LogUtils.logger.log("Popup() -> Event Clicked -> open Checkout case -> btn_checkout_clickable_container CLICKED!")
                    eventPopup.swipeDialog.setOnDismissListener(
                        OpenCheckoutDismissCallback(
                            this
                        )
                    )
                }
                eventPopup.dialogView.findViewById<RelativeLayout>(R.id.btn_container).visibility = View.VISIBLE

            } else {
                // Canceled events, and events whose begin and end both lie in the future, get no
                // checkout button.
                eventPopup.dialogView.findViewById<RelativeLayout>(R.id.btn_container).visibility = View.GONE
            }
        }
    }
}
