/*
 * Bundles the arguments for the checkout-day screen, writes them into an Intent for
 * CheckoutDayActivity and reads them back from one. createIntent and fromIntent use the same six
 * extra keys. Because of that, a round trip through an Intent gives back the same field values,
 * which equals and hashCode compare by value. Changing a key on only one side breaks that pairing.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.CheckoutDayActivity
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.Employee

/**
 * Employee and day model are required, while the selected key and the year, month and week values
 * may each be null.
 */
class CheckoutDayActivityArgs(
    val mEmployee: Employee,
    val mDayModel: CheckoutDayModel,
    val mSelectedKey: String?,
    val mYear: Int?,
    val mMonth: Int?,
    val mWeek: Int?)
    : IntentProvider {
    // The names under which the screen reads its arguments.
    val dayModel get() = mDayModel
    val employee get() = mEmployee
    val month get() = mMonth
    val selectedKey get() = mSelectedKey
    val week get() = mWeek
    val year get() = mYear

    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, CheckoutDayActivity::class.java)
        intent.putExtra("EMPLOYEE_MODEL", mEmployee)
        intent.putExtra("DAY_MODEL", mDayModel)
        intent.putExtra("SELECTED_KEY", mSelectedKey)
        intent.putExtra("INTENT_YEAR_VALUE", mYear)
        intent.putExtra("INTENT_MONTH_VALUE", mMonth)
        intent.putExtra("INTENT_WEEK_VALUE", mWeek)
        return intent
    }

    /**
     * Compares all six fields with ==, so a nullable field matches when both sides are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckoutDayActivityArgs) return false

        return mEmployee == other.mEmployee && mDayModel == other.mDayModel &&
                mSelectedKey == other.mSelectedKey &&
                mYear == other.mYear && mMonth == other.mMonth && mWeek == other.mWeek
    }

    /**
     * Uses the 31-multiplier scheme over the same six fields as equals, counting a null field as
     * 0. For example, with all four nullable fields null the result is (31 * employeeHash +
     * dayHash) * 31^4.
     */
    override fun hashCode(): Int {
        var result = mEmployee.hashCode()
        result = 31 * result + mDayModel.hashCode()
        result = 31 * result + (mSelectedKey?.hashCode() ?: 0)
        result = 31 * result + (mYear?.hashCode() ?: 0)
        result = 31 * result + (mMonth?.hashCode() ?: 0)
        result = 31 * result + (mWeek?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        var result = "CheckoutDayActivityArgs("
        result += "mEmployee=$mEmployee"
        result += ", mDayModel=$mDayModel"
        result += ", mSelectedKey=$mSelectedKey"
        result += ", mYear=$mYear"
        result += ", mMonth=$mMonth"
        result += ", mWeek=$mWeek"
        return "$result)"
    }

    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

    companion object IntentParser {
        // Each extra is cast to its field type. A missing employee or day model makes the non-null
        // cast throw, while missing optional extras come back as null.
        fun fromIntent(intent: Intent): CheckoutDayActivityArgs =
            CheckoutDayActivityArgs(
                mEmployee = intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
                mDayModel = intent.getSerializableExtra("DAY_MODEL") as CheckoutDayModel,
                mSelectedKey = intent.getSerializableExtra("SELECTED_KEY") as String?,
                mYear = intent.getSerializableExtra("INTENT_YEAR_VALUE") as Int?,
                mMonth = intent.getSerializableExtra("INTENT_MONTH_VALUE") as Int?,
                mWeek = intent.getSerializableExtra("INTENT_WEEK_VALUE") as Int?)
    }
}
