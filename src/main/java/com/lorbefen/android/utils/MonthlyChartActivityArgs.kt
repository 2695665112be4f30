/*
 * Passes an employee and an optional selected key to MonthlyChartActivity as Intent extras and
 * restores them with fromIntent. Getters expose both values under the names the screen reads.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.MonthlyChartActivity
import com.lorbefen.android.model.Employee

data class MonthlyChartActivityArgs(
        val mEmployee: Employee,
        val mSelectedKey: String?
) : IntentProvider {
    // The names under which the screen reads its arguments.
    val employee get() = mEmployee
    val selectedKey get() = mSelectedKey

    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, MonthlyChartActivity::class.java)
        intent.putExtra(ARGS_EXTRA_EMPLOYEE, mEmployee)
        intent.putExtra(ARGS_EXTRA_SELECTED_KEY, mSelectedKey)
        return intent
    }

    companion object {
        private const val ARGS_EXTRA_EMPLOYEE = "EMPLOYEE_MODEL"
        private const val ARGS_EXTRA_SELECTED_KEY = "SELECTED_KEY"


        /**
         * A missing employee makes the non-null cast throw. A missing or null selected key comes
         * back as null.
         */
        fun fromIntent(intent: Intent): MonthlyChartActivityArgs =
                MonthlyChartActivityArgs(
                        mEmployee = intent.getSerializableExtra(ARGS_EXTRA_EMPLOYEE) as Employee,
                        mSelectedKey = intent.getSerializableExtra(ARGS_EXTRA_SELECTED_KEY) as String?
                )
    }

    /**
     * Each launcher hands off to the matching IntentProvider helper.
     */
    fun start(activity: Context) = launch(activity)
    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

}
