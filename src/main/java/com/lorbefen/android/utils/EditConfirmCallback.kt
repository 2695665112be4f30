/*
 * Runs when the popup's swipe dialog is dismissed after the modify button was pressed, and reads
 * everything it needs from the ModifyButtonClickHandler that created it. On a confirmed dismissal
 * it first closes the popup and restores the source view. It then opens either the week-view event
 * editor or the event detail screen.
 */
package com.lorbefen.android.utils

import com.lorbefen.android.model.Customer
import com.lorbefen.android.ui.CalendarFragment
import com.lorbefen.android.widget.SwipeDismissDialog.BooleanCallback

internal class EditConfirmCallback(private val handler: ModifyButtonClickHandler) : BooleanCallback {
    override fun onResult(isValid: Boolean) {
        // If the user confirmed, go modify the event
        logger.log("Popup : updateEditButton : modifyButton Clicked! : swipeObject dismiss -> isValid : $isValid")
        // An unconfirmed dismissal does nothing beyond the log line above.
        if (isValid) {
            handler.popupCallback.onDismiss2()
            EventPopup.restoreSourceView(
                handler.eventPopup,
                handler.layout,
                handler.view,
                handler.view1,
                handler.isFromList,
                handler.calendarDay
            )
            // A week-view event takes precedence, so the event detail path runs only when
            // weekEvent is null.
            if (handler.weekEvent != null) {
                logger.log("Popup : updateEditButton : modifyButton Clicked! : Before call openBreakTime")
                CalendarFragment.openEventEditor(handler.weekEvent, handler.eventPopup.activity)
            } else {
                logger.log("Popup : updateEditButton : modifyButton Clicked! : Before call showEventDetail")
                val customer: Customer? = handler.customer
                handler.eventPopup.showEventDetail2(
                    handler.event,
                    customer,
                    handler.salon,
                    handler.employee,
                    handler.eventPopup.dialogView,
                    handler.circleImage
                )
            }
        }
    }
}
