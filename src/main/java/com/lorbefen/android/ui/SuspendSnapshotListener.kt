/*
 * Reads an app-suspend record from a database snapshot and compares its version with the installed
 * app version. If the installed version is the same or lower, it adds a suspend dialog over the
 * activity's content. Otherwise it removes whatever fragment sits in the content container. Both
 * paths build a transaction on the activity's support fragment manager and commit it at the end.
 * The removal path first commits a separate transaction of its own. Errors from conversion or from
 * the transactions are caught and logged.
 */
package com.lorbefen.android.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.lorbefen.android.App
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.AppSuspend
import com.lorbefen.android.ui.activity.AppSuspendDialog
import com.lorbefen.android.utils.LogUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class SuspendSnapshotListener(val activity: AppCompatActivity?) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        var appSuspend = AppSuspend()
        if (dataSnapshot.exists()) {
            LogUtils.logger.log(message = "App : checkSuspend() : snapshot")
            try {
                appSuspend = FireModelConverter.fromSnapshot(dataSnapshot, AppSuspend::class.java) as AppSuspend
                val appSuspendVer = appSuspend.version
                val packageVer = App.getVersion()
                LogUtils.logger.log(message = "SalonMainActivity : appSuspendVer : $appSuspendVer : PackageVer : $packageVer")

                // With a null activity nothing is shown or removed, even when the version calls
                // for suspension.
                if (activity == null)  {
                    LogUtils.logger.log(message = "SalonMainActivity : baseActivity == NULL DAMN..")
                    return
                }


                val manager: FragmentManager = activity.supportFragmentManager
                val transaction: FragmentTransaction? = manager.beginTransaction()
                // The dialog fragment is built before the version check, although only the add
                // path attaches it.
                val fragment: Fragment = AppSuspendDialog(activity, appSuspend)
                if (transaction == null)
                    return
                // Equal versions count as suspended, so a build matching the stored version is
                // blocked too. Versions are compared part by part as numbers, so 1.10 is above 1.9.
                if (compareVersions(packageVer, appSuspendVer) <= 0) {
                    // Display AppSuspendDialog
                    transaction.setTransition(4097)
                    // android.R.id.content is the activity's root content container, so the dialog
                    // sits over the activity's whole layout.
                    transaction.add(android.R.id.content, fragment)
                    // With a back stack entry, pressing back pops this transaction and takes the
                    // dialog off the screen.
                    transaction.addToBackStack(null)
                }
                else {
                    // Remove AppSuspendDialog
                    LogUtils.logger.log(message = "App : checkSuspend : removeFragment")
                    // Any fragment in the content container is removed, not only an
                    // AppSuspendDialog, and this removal is committed before the outer
                    // transaction.
                    if (manager.findFragmentById(android.R.id.content) != null) {
                        val removeTransaction = manager.beginTransaction()
                        val appSuspendFragment: Fragment = manager.findFragmentById(android.R.id.content)!!
                        removeTransaction.remove(appSuspendFragment)
                        removeTransaction.commit()
                    }
                    transaction.remove(fragment)
                }
                // Commits the outer transaction on both paths.
                transaction.commit()
            } catch (e: Exception) {
                LogUtils.logger.log(message = "App : checkSuspend EXCEPTION: ${e.localizedMessage} ")
            }
        } else {
            LogUtils.logger.log(message = "App : checkSuspend() : snapshot doesn't EXIST 😩")
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        // Cancellation only logs; no dialog is added or removed.
        LogUtils.logger.log(message =  "App: checkSuspend() : onCancelled")
    }

    /**
     * Returns negative, zero or positive as a is below, equal to or above b. Parts that are not
     * integers count as 0, and the shorter version is padded with zeros, so "1.2" equals "1.2.0".
     */
    private fun compareVersions(a: String, b: String): Int {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        // Example: a "1.10" and b "1.9" give [1,10] and [1,9], so the per-part results are [0,1].
        // The first non-zero result is 1, which means the installed build is newer and the dialog
        // is removed.
        return (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 }.compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }
}
