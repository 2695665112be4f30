/*
 * Moves the employee, period, year, month and optional selected key of the daily chart screen
 * through Intent extras. createIntent writes them and fromIntent reads them back under matching
 * private keys. The short getters expose the same values under the names the screen uses.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Employee
import com.lorbefen.android.ui.activity.DailyChartActivity

data class DailyChartActivityArgs(
    val mEmployee: Employee,
    val mDivideType: PlanType,
    val mYear: Int,
    val mMonth: Int,
    val mSelectedKey: String?
) : IntentProvider {
    // The names under which the screen reads its arguments.
    val employee get() = mEmployee
    val period get() = mDivideType
    val selectedKey get() = mSelectedKey
    val selectedMonth get() = mMonth
    val selectedYear get() = mYear

    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, DailyChartActivity::class.java)
        intent.putExtra(ARGS_EXTRA_EMPLOYEE, mEmployee)
        intent.putExtra(ARGS_EXTRA_DIVIDE_TYPE, mDivideType)
        intent.putExtra(ARGS_EXTRA_YEAR, mYear)
        intent.putExtra(ARGS_EXTRA_MONTH, mMonth)
        intent.putExtra(ARGS_EXTRA_SELECTED_KEY, mSelectedKey)
        return intent
    }

    companion object {
        private const val ARGS_EXTRA_EMPLOYEE = "EMPLOYEE_MODEL"
        private const val ARGS_EXTRA_DIVIDE_TYPE = "INTENT_CHECKOUT_DURATION_PERIOD"
        private const val ARGS_EXTRA_YEAR = "INTENT_YEAR_VALUE"
        private const val ARGS_EXTRA_MONTH = "INTENT_MONTH_VALUE"
        private const val ARGS_EXTRA_SELECTED_KEY = "SELECTED_KEY"


        /**
         * Year and month are put as Int and read back with getSerializableExtra, which returns the
         * boxed Integer. If either one is absent, the cast to Int throws, and the same happens for
         * the employee and the period. Only the selected key may be missing.
         */
        fun fromIntent(intent: Intent): DailyChartActivityArgs =
            DailyChartActivityArgs(
                mEmployee = intent.getSerializableExtra(ARGS_EXTRA_EMPLOYEE) as Employee,
                mDivideType = intent.getSerializableExtra(ARGS_EXTRA_DIVIDE_TYPE) as PlanType,
                mYear = intent.getSerializableExtra(ARGS_EXTRA_YEAR) as Int,
                mMonth = intent.getSerializableExtra(ARGS_EXTRA_MONTH) as Int,
                mSelectedKey = intent.getSerializableExtra(ARGS_EXTRA_SELECTED_KEY) as String?
            )
    }

    /**
     * Both launchers defer to IntentProvider.
     */
    fun start(activity: Context) = launch(activity)
    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

}
