package com.lorbefen.android.ui.customerdetail

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.lorbefen.android.R
import com.github.florent37.runtimepermission.PermissionResult

/**
 * Handler for the result of a permission request
 */
internal class PermissionRequestHandler(
    private val activity: CustomerCreateActivity
) : (PermissionResult) -> Unit {
    
    override fun invoke(multiplePermissionsReport: PermissionResult) {
        handlePermission(multiplePermissionsReport)
    }
    
    /**
     * Handles the permission check result; may offer to open the settings
     */
    private fun handlePermission(multiplePermissionsReport: PermissionResult) {
        // Both checks run, so a report passing both shows the denied message and also the settings
        // sheet.
        if (multiplePermissionsReport.hasDenied()) {
            activity.showPermissionDeniedMessage()
        }
        if (multiplePermissionsReport.hasForeverDenied()) {
            val dialog: MaterialDialog = MaterialDialog(activity, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                // The theme is set on the activity, not just the dialog, so it also applies to
                // anything inflated afterwards.
                activity.setTheme(R.style.AppTheme_Custom)
                // Rounded corners
                cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                
                // Set title
                title(R.string.permission_req)
                // Set message body
                message(R.string.permission_deny_desc)
                // Set action button
                positiveButton(R.string.btn_Open_setting) {
                    // The report object handles the settings action; the sheet is not dismissed in
                    // this code.
                    multiplePermissionsReport.goToSettings()
                }
                negativeButton(R.string.btn_Cancel) {
                    // Set negative button
                    activity.showPermissionDeniedMessage()
                    // Cancel shows the denied message and then dismisses the sheet explicitly.
                    it.dismiss()
                }
                // Register as lifecycle owner
                lifecycleOwner(activity)
                // Show dialog
                show()
            }
        }
    }
}
