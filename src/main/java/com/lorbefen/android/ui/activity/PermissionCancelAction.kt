/*
 * Negative-button action for the permission dialog. It shows the activity's permission-denied
 * message through the handler, then dismisses the dialog that was clicked.
 */
package com.lorbefen.android.ui.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.runtimepermission.PermissionResult

class PermissionCancelAction(
        private val permissionDialog: MaterialDialog,
        private val handler: PermissionResultHandler,
        result: PermissionResult
) : Function1<MaterialDialog, Unit> {

    override operator fun invoke(it: MaterialDialog) {
        handler.activity.showPermissionDeniedMessage()
        it.dismiss()
    }

}
