// Stand-in for com.github.florent37.runtimepermission.PermissionResult (florent37 RuntimePermission,
// not served by the registries here): the answer to one permission request.
package com.github.florent37.runtimepermission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity

class PermissionResult(
    private val activity: FragmentActivity,
    val accepted: List<String>,
    val denied: List<String>,
    val foreverDenied: List<String>
) {
    fun isAccepted(): Boolean = denied.isEmpty() && foreverDenied.isEmpty()
    fun hasDenied(): Boolean = denied.isNotEmpty()
    fun hasForeverDenied(): Boolean = foreverDenied.isNotEmpty()

    /** Opens this app's page in the system settings, where a forever-denied permission can be granted. */
    fun goToSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }
}
