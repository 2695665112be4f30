package com.lorbefen.android.ui.activity

import com.lorbefen.android.R
import j.a.a.d
import j.g.b.b.c

class PermissionResultHandler(internal val activity: MemoActivity) : (c) -> Unit {

    override fun invoke(result: c) {
        // Both checks run, so a result matching both shows the message and the dialog.
        if (result.e()) {
            activity.showPermissionDeniedMessage()
        }
        if (result.f()) {
            val permissionDialog = d(activity, com.afollestad.materialdialogs.bottomsheets.a(j.a.a.b.WRAP_CONTENT)).apply {
                // Theme is set on the activity before the sheet builds its content.
                activity.setTheme(R.style.AppTheme_Custom)
                d(null, R.dimen.bottom_sheet_corner_radius)
                y(R.string.permission_req)
                q(R.string.permission_deny_desc)

                class OpenSettingsAction(handler: PermissionResultHandler) : Function1<d, Unit> {

                    override operator fun invoke(it: d) {
                        // Runs the result's own action for the settings button.
                        result.d()
                    }
                }

                v(R.string.btn_Open_setting, null, OpenSettingsAction(this@PermissionResultHandler))
                s(R.string.btn_Cancel, null, PermissionCancelAction(this, this@PermissionResultHandler, result))
                // Ties the dialog to the activity lifecycle.
                com.afollestad.materialdialogs.lifecycle.a.a(this, activity)
                show()
            }
            // show() was already called inside apply; this calls it again on the same dialog.
            permissionDialog.show()
        }
    }
}
