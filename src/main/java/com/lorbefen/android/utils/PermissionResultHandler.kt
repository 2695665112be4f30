/*
 * Callback for a runtime permission request. A denial shows the shared denied notice, and a
 * permanent denial also opens a bottom-sheet dialog that offers to open the app's settings or to
 * cancel.
 */
package com.lorbefen.android.utils

import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.lorbefen.android.R
import com.github.florent37.runtimepermission.PermissionResult

internal class PermissionResultHandler(internal val activity: AppCompatActivity) :
        (PermissionResult) -> Unit {
    override fun invoke(status: PermissionResult) = onPermissionStatus(status)


    private fun onPermissionStatus(status: PermissionResult) {


        when {
            // This check and the next are independent, so one result can trigger both the notice
            // and the sheet.
            status.hasDenied() -> ViewUtils.showPermissionDenied(activity)
        }

        if (status.hasForeverDenied()) {
            MaterialDialog(activity, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {

                activity.setTheme(R.style.AppTheme_Custom)

                cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                title(R.string.permission_req)
                message(R.string.permission_deny_desc)
                positiveButton(R.string.btn_Open_setting,
                        click = { status.goToSettings() })

                // Cancel delegates to DismissDialogListener, which is given the dialog, this
                // handler and the result.
                negativeButton(R.string.btn_Cancel,
                        click = DismissDialogListener(this, this@PermissionResultHandler, status))

                // Binds the dialog to the activity's lifecycle, so it is dismissed when the
                // activity is destroyed.
                lifecycleOwner(activity)

                show()
                show()
            }
        }

    }
}
