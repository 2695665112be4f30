package com.lorbefen.android.ui.activity

import j.a.a.d
import j.g.b.b.c

class PermissionCancelAction(
        private val permissionDialog: d,
        private val handler: PermissionResultHandler,
        result: c
) : Function1<d, Unit> {

    override operator fun invoke(it: d) {
        // Cancelling treats the request as a denial, then closes the sheet.
        handler.activity.showPermissionDeniedMessage()
        it.dismiss()
    }

}
