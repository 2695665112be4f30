/*
 * Closes the given MaterialDialog when it is used as a dismiss callback.
 */
package com.lorbefen.android.ui.fragment

import com.afollestad.materialdialogs.MaterialDialog

/* Dismiss Dialog Callback. */
object DismissDialogAction{
    fun dismissDialog(dialog: MaterialDialog){
        dialog.dismiss()
    }
}
