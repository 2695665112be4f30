/*
 * Handles a declined CALL_PHONE request for the click listener's activity. Any denial shows the
 * phone-call permission message. A permanent denial also opens a bottom-sheet dialog that explains
 * the permission and offers to open settings. The dialog is built only when the activity is still
 * present and not finishing.
 */
package com.lorbefen.android.ui.activity

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.lorbefen.android.R
import com.lorbefen.android.utils.ViewUtils
import java.lang.ref.WeakReference

class CallPermissionResultHandler(private val clickListener: CallPermissionClickListener) : (com.github.florent37.runtimepermission.PermissionResult) -> Unit {
  override fun invoke(result: com.github.florent37.runtimepermission.PermissionResult) {
    val activity = clickListener.activity
    if (result.hasDenied()) {
      ViewUtils.showMessage(activity.getString(R.string.permission_phone_call_req), activity)
    }
    // This is checked on its own, not as an else branch, so one result can show both the message
    // and the dialog.
    if (result.hasForeverDenied()) {
      val activityWeakReference = WeakReference(activity)
      val isActivityFinishing = activityWeakReference.get()?.isFinishing ?: false
      // Skips the dialog while the activity is finishing, so no dialog is shown on a closing
      // screen.
      if (activityWeakReference.get() != null && !isActivityFinishing) {
        val dialog = MaterialDialog(activity, BottomSheet(LayoutMode.WRAP_CONTENT))
        activity.setTheme(R.style.AppTheme_Custom)
        dialog.cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
        dialog.title(R.string.permission_req, null)
        dialog.message(R.string.permission_phone_call_req, null, null)
        // Open settings hands back to result.goToSettings(); Cancel only repeats the permission message.
        dialog.positiveButton(R.string.btn_Open_setting, null, click = {
          result.goToSettings()
        })
        dialog.negativeButton(R.string.btn_Cancel, null, click = {
          ViewUtils.showMessage(activity.getString(R.string.permission_phone_call_req), activity)
        })
        // Ties the dialog to the activity's lifecycle.
        dialog.lifecycleOwner(activity)
        dialog.show()
        dialog.show {
        }
      }
    }
  }
}
