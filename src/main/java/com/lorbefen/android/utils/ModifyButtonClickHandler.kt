/*
 * Handles a click on the popup's modify button. It logs the customer, hides the source view when a
 * layout is present, and hands the actual edit to EditConfirmCallback by registering it as the
 * swipe dialog's dismiss listener. The constructor fields are the state that callback reads later.
 */
package com.lorbefen.android.utils

import android.view.View
import android.widget.FrameLayout
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Salon
import com.lorbefen.android.monthview.model.CalendarDay
import com.lorbefen.android.weekview.WeekViewEvent
import de.hdodenhof.circleimageview.CircleImageView

internal class ModifyButtonClickHandler(
    val eventPopup: EventPopup,
    val customer: Customer?,
    val layout: FrameLayout?,
    val view: View?,
    val popupCallback: EventPopup.PopupCallback,
    val view1: View?,
    val isFromList: Boolean,
    val calendarDay: CalendarDay?,
    val weekEvent: WeekViewEvent?,
    val event: Event,
    val salon: Salon,
    val employee: Employee,
    val circleImage: CircleImageView,
) : (View) -> Unit {
    override fun invoke(
        it: View
    ) {
        logger.log("updateEditButton() : modifyButton : Customer : " +
                "${customer?.name} -> customer key : ${customer?.key}")

        if (layout != null) {
            view?.alpha = 0f
        }

        // The edit goes ahead only once the dialog reports its dismissal to this listener.
        eventPopup.swipeDialog.setOnDismissListener(EditConfirmCallback(this))
    }
}
