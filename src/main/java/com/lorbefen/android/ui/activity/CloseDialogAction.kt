/*
 * Wraps MaterialDialog dismissal as a function value, so passing this object as a callback closes
 * the given dialog.
 */
package com.lorbefen.android.ui.activity

internal object CloseDialogAction : (com.afollestad.materialdialogs.MaterialDialog) -> Unit {
    fun dismiss(dialog: com.afollestad.materialdialogs.MaterialDialog) {
        dialog.dismiss()
    }

    override fun invoke(dialog: com.afollestad.materialdialogs.MaterialDialog) {
        dismiss(dialog)
    }
}
