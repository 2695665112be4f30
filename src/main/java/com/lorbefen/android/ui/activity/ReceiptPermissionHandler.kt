package com.lorbefen.android.ui.activity

import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.lorbefen.android.R
import j.a.a.b
import j.a.a.d
import j.g.b.b.c

private class ReceiptPermissionHandler(
    private val activity: ReceiptActivity
) {
    /**
     * The two checks are independent. When both e() and f() are true, the denied message shows and
     * the sheet opens.
     */
    fun onPermissionState(state: c) {
        if (state.e()) {
            activity.showPermissionDeniedMessage()
        }

        if (state.f()) {
            val dialog = d(activity, BottomSheet(b.WRAP_CONTENT))
            // The theme is set on the activity before the sheet is configured and shown.
            activity.setTheme(R.style.AppTheme_Custom)
            dialog.d(null, R.dimen.bottom_sheet_corner_radius)
            dialog.y(R.string.permission_req)
            dialog.q(R.string.permission_deny_desc)
            // Only this button calls d() on the state. Cancel shows the denied message and
            // dismisses the sheet.
            dialog.v(R.string.btn_Open_setting) {
                state.d()
            }
            dialog.s(R.string.btn_Cancel) {
                activity.showPermissionDeniedMessage()
                it.dismiss()
            }
            // Ties the sheet to the activity's lifecycle.
            dialog.lifecycleOwner(activity)
            dialog.show()
            dialog.show()
        }
    }
}
