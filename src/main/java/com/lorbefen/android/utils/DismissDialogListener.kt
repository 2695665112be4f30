package com.lorbefen.android.utils

import j.a.a.d
import j.g.b.b.c

internal class DismissDialogListener(dialog:d, private val handler:PermissionResultHandler, it:c):(d) -> Unit {

    override public fun invoke(dialog:d){
        showPermissionDenied(handler.activity)
        dialog.dismiss()
    }
}
