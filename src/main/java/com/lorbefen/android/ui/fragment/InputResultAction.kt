/*
 * Opens the text held in the shared reference as a web link through ViewUtils, using the settings
 * fragment's context, so the reference should already be filled.
 */
package com.lorbefen.android.ui.fragment

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.lorbefen.android.utils.ViewUtils
import kotlin.jvm.internal.Ref

/* Input Result Callback. */
class InputResultAction(private val fragment: SettingFragment,private val result:Ref.ObjectRef<String>) {
    fun showInputResult(dialog: MaterialDialog){
        ViewUtils.openWebLink(fragment.requireContext(),"", result.element)
    }
}
