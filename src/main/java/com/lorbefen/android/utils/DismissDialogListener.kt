/*
 * Dialog callback that shows the permission-denied notice for the handler's activity, then
 * dismisses the dialog passed to invoke.
 */
package com.lorbefen.android.utils

import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.runtimepermission.PermissionResult

internal class DismissDialogListener(dialog:MaterialDialog, private val handler:PermissionResultHandler, it:PermissionResult):(MaterialDialog) -> Unit {

    override public fun invoke(dialog:MaterialDialog){
        showPermissionDenied(handler.activity)
        dialog.dismiss()
    }
}
