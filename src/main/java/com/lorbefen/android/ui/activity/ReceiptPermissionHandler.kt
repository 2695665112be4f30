/*
 * Reacts to a runtime permission result for ReceiptActivity. A denial shows the activity's denied
 * message. A permanent denial opens a bottom-sheet dialog that offers to open the settings or to
 * cancel. The two checks run independently, so a result with both shows the message first and then
 * the dialog.
 */
package com.lorbefen.android.ui.activity

import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.lorbefen.android.R
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.runtimepermission.PermissionResult

private class ReceiptPermissionHandler(
    private val activity: ReceiptActivity
) {
    fun onPermissionState(state: PermissionResult) {
        if (state.hasDenied()) {
            activity.showPermissionDeniedMessage()
        }

        if (state.hasForeverDenied()) {
            val dialog = MaterialDialog(activity, BottomSheet(LayoutMode.WRAP_CONTENT))
            activity.setTheme(R.style.AppTheme_Custom)
            dialog.cornerRadius(null, R.dimen.bottom_sheet_corner_radius)
            dialog.title(R.string.permission_req)
            dialog.message(R.string.permission_deny_desc)
            dialog.positiveButton(R.string.btn_Open_setting) {
                state.goToSettings()
            }
            dialog.negativeButton(R.string.btn_Cancel) {
                activity.showPermissionDeniedMessage()
                it.dismiss()
            }
            // Ties the dialog to the activity's lifecycle, so the dialog is dismissed when the
            // activity is destroyed.
            dialog.lifecycleOwner(activity)
            dialog.show()
            dialog.show()
        }
    }
}
