/*
 * Writes confirmed dialog input, trimmed, into the shared reference; blank or whitespace-only text
 * is ignored, so an earlier value stays, while "  abc " becomes "abc".
 */
package com.lorbefen.android.ui.fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputField
import kotlin.jvm.internal.Ref

/* Submit a input button event. */
class InputDialogCallback(val result:Ref.ObjectRef<String>) {
    fun onConfirm(dialog: MaterialDialog, text: CharSequence){
        dialog.getInputField()
        if(text.trim().isNotEmpty())  result.element = text.trim().toString()
    }
}
