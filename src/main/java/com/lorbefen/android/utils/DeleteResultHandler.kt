/*
 * Receives the breaktime request result started by DeleteClickListener. It always hides the
 * spinner and restores the delete icon first. On success it only installs a dismiss listener, so
 * the popup callback, the source-view restore and the success toast all wait until the swipe
 * dialog closes with a true flag. On failure it shows the failure toast at once.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.widget.SwipeDismissDialog

class DeleteResultHandler(
    private val employeeKey: String,
    private val listener: DeleteClickListener,
    private val breaktimeKey: String,
    private val context: Context
) : ResultCallback {

    override fun onResult(result: Boolean, values: Any?) {
        listener.eventPopup.dialogView.findViewById<ProgressBar>(R.id.progressBarDelete).visibility = View.GONE
        listener.eventPopup.dialogView.findViewById<ImageView>(R.id.delete_ic).alpha = 1F
        if (result) {
            // Replaces any dismiss listener set earlier on the dialog; if the dialog is never
            // dismissed with a valid flag, no success toast appears.
            listener.eventPopup.swipeDialog.setOnDismissListener(object : SwipeDismissDialog.BooleanCallback {
                override fun onResult(isValid: Boolean) {
                    LogUtils.logger.log("Popup : Breaktime : swipeObject dismiss -> isValid : $isValid")
                    if (isValid) {
                        listener.callback.onDismiss2()
                        // Unlike the checkout callbacks, this passes the stored layout and both
                        // views, so the list of source views restored differs.
                        EventPopup.restoreSourceView(
                            listener.eventPopup,
                            listener.layout,
                            listener.view,
                            listener.view1,
                            false,
                            null
                        )
                        ViewUtils.showToast(context.getString(R.string.btn_Update_succeed), context as AppCompatActivity)
                    }
                }
            })
        } else {
            // The failure toast appears while the popup stays open, because no dismiss listener is
            // installed on this path.
            ViewUtils.showToast(context.getString(R.string.btn_Update_failed), context as AppCompatActivity)
        }
    }
}
