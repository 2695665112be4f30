/*
 * Dialog callback that ignores the dialog it receives, for buttons that need a handler but no
 * action.
 */
package com.lorbefen.android.ui.activity

import com.afollestad.materialdialogs.MaterialDialog

internal object NoOpDialogAction : (MaterialDialog) -> Unit {
    override fun invoke(p1: MaterialDialog) {
        // No-op
    }
}
