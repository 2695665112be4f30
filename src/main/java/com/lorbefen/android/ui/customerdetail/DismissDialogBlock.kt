/*
 * Function object that closes whichever MaterialDialog it is invoked with, so it can serve as a
 * button callback.
 */
package com.lorbefen.android.ui.customerdetail

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Dismisses the given dialog
 */
internal object DismissDialogBlock : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }
}
