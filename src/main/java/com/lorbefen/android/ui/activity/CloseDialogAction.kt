package com.lorbefen.android.ui.activity

/**
 * Closes the dialog it is given; this is the function form the dialog callbacks accept.
 */
internal object CloseDialogAction : (j.a.a.d) -> Unit {
    fun dismiss(dialog: j.a.a.d) {
        dialog.dismiss()
    }

    override fun invoke(dialog: j.a.a.d) {
        dismiss(dialog)
    }
}
