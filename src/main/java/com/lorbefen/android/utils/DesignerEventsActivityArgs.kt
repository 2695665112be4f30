/*
 * Packs an Employee into an Intent for DesignerEventActivity and rebuilds the args from a received
 * Intent. createIntent and fromIntent must use the same "EMPLOYEE_MODEL" key, and start only hands
 * off to the IntentProvider launch helper.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Employee
import com.lorbefen.android.ui.activity.DesignerEventActivity

data class DesignerEventsActivityArgs(
    val mEmployee: Employee,
    ) : IntentProvider {
    // The name under which the screen reads its argument.
    val employee get() = mEmployee

    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, DesignerEventActivity::class.java)
        intent.putExtra("EMPLOYEE_MODEL", mEmployee)
        return intent
    }

    fun start(activity: Context) {
        launch(activity)
    }

    fun startForResult(activity: Activity, requestCode: Int) =
        launchForResult(activity, requestCode)

    companion object {
        // The cast to the non-null Employee throws when the extra is absent or of another type, so
        // every sender must supply one.
        fun fromIntent(intent: Intent): DesignerEventsActivityArgs {
            return DesignerEventsActivityArgs(
                mEmployee = intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
            )
        }
    }
}
