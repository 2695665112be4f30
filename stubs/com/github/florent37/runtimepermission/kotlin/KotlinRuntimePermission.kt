// Stand-in for com.github.florent37.runtimepermission.kotlin (florent37 runtime-permission-kotlin, not
// served by the registries here): askPermission(...) { accepted }.onDeclined { result -> ... }.
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.github.florent37.runtimepermission.PermissionFragment
import com.github.florent37.runtimepermission.PermissionResult

class KotlinRuntimePermission(private val activity: FragmentActivity, private val permissions: Array<out String>) {
    private val accepted = mutableListOf<(PermissionResult) -> Unit>()
    private val declined = mutableListOf<(PermissionResult) -> Unit>()

    fun onAccepted(block: (PermissionResult) -> Unit): KotlinRuntimePermission { accepted.add(block); return this }

    fun onDeclined(block: (PermissionResult) -> Unit): KotlinRuntimePermission { declined.add(block); return this }

    /** Asks Android for the permissions not granted yet; the answer goes to onAccepted / onDeclined. */
    fun ask() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            // posted, so that onDeclined added after askPermission(..) is in place like for a real answer
            activity.window?.decorView?.post { deliver(PermissionResult(activity, permissions.toList(), emptyList(), emptyList())) }
                ?: deliver(PermissionResult(activity, permissions.toList(), emptyList(), emptyList()))
            return
        }
        val fragment = PermissionFragment()
        fragment.permissions = missing.toTypedArray()
        fragment.onResult = { result -> deliver(result) }
        activity.supportFragmentManager.beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss()
    }

    private fun deliver(result: PermissionResult) {
        if (result.isAccepted()) accepted.forEach { it(result) } else declined.forEach { it(result) }
    }
}

fun FragmentActivity.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): KotlinRuntimePermission =
    KotlinRuntimePermission(this, permissions).onAccepted(acceptedblock).also { it.ask() }

fun Fragment.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): KotlinRuntimePermission =
    requireActivity().askPermission(*permissions, acceptedblock = acceptedblock)
