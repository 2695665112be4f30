/*
 * Click handler for the popup's delete button. It swaps the delete icon for a progress spinner,
 * then asks CheckoutHelper.fetchBreaktime to act on the breaktime named by the event key and the
 * popup's employee key. DeleteResultHandler receives this listener and uses it to restore the icon
 * and to reach its layout and views when the result arrives.
 */
package com.lorbefen.android.utils

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.weekview.WeekViewEvent

class DeleteClickListener(
    val eventPopup: EventPopup,
    private val weekViewEvent: WeekViewEvent?,
    val callback: EventPopup.PopupCallback,
    val layout: FrameLayout?,
    val view: View?,
    val view1: View?
) : (View) -> Unit {

    override fun invoke(it: View) {
        ViewUtils.performHapticClick(it)
        eventPopup.dialogView.findViewById<ProgressBar>(R.id.progressBarDelete).visibility = View.VISIBLE
        eventPopup.dialogView.findViewById<ImageView>(R.id.delete_ic).alpha = 0F
        val eventKey = weekViewEvent?.eventKey
        val employeeKey = eventPopup.employeeKey
        val context = it.context
        LogUtils.logger.log("Popup : Breaktime delete clicked : $eventKey :: $employeeKey}")
        // With either key missing, no request is made, so the spinner stays visible and the icon
        // stays hidden.
        if (employeeKey != null && eventKey != null) {
            val checkoutHelper = CheckoutHelper()
            checkoutHelper.fetchBreaktime(
                eventKey,
                employeeKey,
                context as AppCompatActivity,
                DeleteResultHandler(employeeKey, this, eventKey, context)
            )
        }
    }
}
