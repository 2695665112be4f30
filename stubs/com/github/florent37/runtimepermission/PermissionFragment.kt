// Stand-in part of florent37 RuntimePermission (not served by the registries here): a headless
// fragment that asks Android for the permissions and reports the answer.
package com.github.florent37.runtimepermission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

class PermissionFragment : Fragment() {
    internal var permissions: Array<out String> = emptyArray()
    internal var onResult: ((PermissionResult) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (permissions.isEmpty()) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        } else {
            @Suppress("DEPRECATION")
            requestPermissions(permissions.toList().toTypedArray(), REQUEST_CODE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val activity = requireActivity()
        val accepted = mutableListOf<String>()
        val denied = mutableListOf<String>()
        val foreverDenied = mutableListOf<String>()
        permissions.forEachIndexed { i, p ->
            when {
                grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED -> accepted.add(p)
                ActivityCompat.shouldShowRequestPermissionRationale(activity, p) -> denied.add(p)
                else -> foreverDenied.add(p)
            }
        }
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        onResult?.invoke(PermissionResult(activity, accepted, denied, foreverDenied))
    }

    companion object {
        const val REQUEST_CODE = 23
        const val TAG = "florent37.runtimepermission"
    }
}
