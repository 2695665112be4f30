/*
 * Closes the given MaterialDialog when it is used as a cancel callback.
 */
package com.lorbefen.android.ui.fragment

import com.afollestad.materialdialogs.MaterialDialog

/* Cancel Dialog Callback. */
object CancelDialogAction{
    fun dismissDialog(dialog: MaterialDialog){
        dialog.dismiss()
    }
}
