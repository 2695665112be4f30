/*
 * Passes an employee plus a year and a month to MonthCheckoutActivity through Intent extras and
 * rebuilds them with fromIntent. It defines no startForResult and offers only createIntent.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.content.Intent
import com.lorbefen.android.MonthCheckoutActivity
import com.lorbefen.android.model.Employee

data class MonthCheckoutArgs(
    val employee: Employee,
    val year: Int,
    val month: Int
): IntentProvider {
    override fun createIntent(activity: Context): Intent =
        Intent(activity, MonthCheckoutActivity::class.java).apply {
            putExtra("EMPLOYEE_MODEL", employee)
            putExtra("INTENT_YEAR_VALUE", year)
            // Year and month are stored as plain ints with no range check, so month 12 goes in and
            // reads back as exactly 12.
            putExtra("INTENT_MONTH_VALUE", month)
        }

    override fun toString(): String =
        "MonthCheckoutActivityArgs(mEmployee=" + employee + ", mYear=" + year + ", mMonth=" + month + ")"

    companion object {
        /**
         * All three casts are non-null, so each extra must be present.
         */
        fun fromIntent(intent: Intent) = MonthCheckoutArgs(
            intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
            intent.getSerializableExtra("INTENT_YEAR_VALUE") as Int,
            intent.getSerializableExtra("INTENT_MONTH_VALUE") as Int
        )
    }
}
