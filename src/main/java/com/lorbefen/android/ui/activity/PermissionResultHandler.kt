/*
 * Handles runtime permission results for MemoActivity. A denial shows the denied message, and a
 * permanent denial opens a bottom-sheet dialog that offers to open the app settings. The positive
 * button uses a local OpenSettingsAction, which calls goToSettings on the result. The negative
 * button uses PermissionCancelAction, which shows the denied message again and dismisses the
 * dialog.
 */
package com.lorbefen.android.ui.activity

import com.afollestad.materialdialogs.lifecycle.lifecycleOwner

import com.lorbefen.android.R
import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.runtimepermission.PermissionResult

class PermissionResultHandler(internal val activity: MemoActivity) : (PermissionResult) -> Unit {

    override fun invoke(result: PermissionResult) {
        if (result.hasDenied()) {
            activity.showPermissionDeniedMessage()
        }
        // This check does not depend on the one above; both branches can run for the same result.
        if (result.hasForeverDenied()) {
            val permissionDialog = MaterialDialog(activity, com.afollestad.materialdialogs.bottomsheets.BottomSheet(com.afollestad.materialdialogs.LayoutMode.WRAP_CONTENT)).apply {
                activity.setTheme(R.style.AppTheme_Custom)
                cornerRadius(null, R.dimen.bottom_sheet_corner_radius)
                title(R.string.permission_req)
                message(R.string.permission_deny_desc)

                class OpenSettingsAction(handler: PermissionResultHandler) : Function1<MaterialDialog, Unit> {

                    override operator fun invoke(it: MaterialDialog) {
                        result.goToSettings()
                    }
                }

                positiveButton(R.string.btn_Open_setting, null, OpenSettingsAction(this@PermissionResultHandler))
                negativeButton(R.string.btn_Cancel, null, PermissionCancelAction(this, this@PermissionResultHandler, result))
                // Binds the dialog to the activity's lifecycle so it is dismissed when the
                // activity is destroyed.
                lifecycleOwner(activity)
                show()
            }
            permissionDialog.show()
        }
    }
}
