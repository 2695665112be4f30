/*
 * Packs the inputs of the customer-selection screen into an Intent and restores them with
 * fromIntent, using the same private keys. Unlike the other argument classes here, createIntent
 * can refuse: it logs a message and returns null when the employee has no key. The optional inputs
 * (selected customers, event, date, touch point and padding) travel as nullable Serializable
 * extras. Each one comes back as null when it was put as null.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.ui.activity.CustomerSelectActivity
import java.util.Calendar
import java.util.HashMap

/**
 * mCollapsedPadding defaults to null, so callers may leave it out.
 */
data class CustomerSelectActivityArgs(
        val mSelectType: Int,
        val mEmployee: Employee,
        val mSelectedCustomerHash: HashMap<String, Customer>?,
        val mEvent: Event?,
        val mSelectedDate: Calendar?,
        val mTouchPoint: Pair<Int, Int>?,
        val mCollapsedPadding: Double? = null
) : IntentProvider {
    // The names under which the screen reads its arguments.
    val employee get() = mEmployee
    val event get() = mEvent

    override fun createIntent(activity: Context): Intent? {
        val employeeKey = mEmployee.key
        // A null key and an empty key both end the call here with a log line and a null result,
        // before any extra is written.
        if (employeeKey.isNullOrEmpty()) {
            LogUtils.log("CustomerSelectActivityArgs : mEmployee.Key is absent")
            return null
        }
        val intent = Intent(activity, CustomerSelectActivity::class.java)
        intent.putExtra(CustomerSelectActivityArgs.ARGS_EXTRA_SELECT_TYPE, mSelectType)
        intent.putExtra(CustomerSelectActivityArgs.ARGS_EXTRA_EMPLOYEE, mEmployee)
        intent.putExtra(CustomerSelectActivityArgs.ARGS_EXTRA_SELECTED_CUSTOMER_HASH, mSelectedCustomerHash)
        intent.putExtra(CustomerSelectActivityArgs.ARGS_EXTRA_EVENT, mEvent)
        intent.putExtra(CustomerSelectActivityArgs.ARGS_EXTRA_SELECTED_DATE, mSelectedDate)
        intent.putExtra(CustomerSelectActivityArgs.ARGS_EXTRA_TOUCH_POINT_PAIR, mTouchPoint)
        intent.putExtra(CustomerSelectActivityArgs.ARGS_EXTRA_COLLAPSED_PADDING, mCollapsedPadding)
        return intent
    }

    companion object {
        private const val ARGS_EXTRA_SELECT_TYPE = "CUSTOMER_SELECT_TYPE"
        private const val ARGS_EXTRA_EMPLOYEE = "EMPLOYEE_MODEL"
        private const val ARGS_EXTRA_SELECTED_CUSTOMER_HASH = "CUSTOMER_LIST"
        private const val ARGS_EXTRA_EVENT = "EVENT_MODEL"
        private const val ARGS_EXTRA_SELECTED_DATE = "SELECTED_DATE"
        private const val ARGS_EXTRA_TOUCH_POINT_PAIR = "EXTRA_CIRCULAR_REVEAL_X_Y_PAIR"
        private const val ARGS_EXTRA_COLLAPSED_PADDING = "EXTRA_COLLAPSED_PADDING"


        /**
         * The HashMap and Pair casts only check the raw class, because type arguments are erased.
         * Wrong element types would only surface later, when the entries are used. The select type
         * falls back to 0 when absent, and a missing employee makes its cast throw.
         */
        fun fromIntent(intent: Intent): CustomerSelectActivityArgs =
                CustomerSelectActivityArgs(
                        mSelectType = intent.getIntExtra(CustomerSelectActivityArgs.ARGS_EXTRA_SELECT_TYPE, 0),
                        mEmployee = intent.getSerializableExtra(CustomerSelectActivityArgs.ARGS_EXTRA_EMPLOYEE) as Employee,
                        mSelectedCustomerHash = intent.getSerializableExtra(CustomerSelectActivityArgs.ARGS_EXTRA_SELECTED_CUSTOMER_HASH) as HashMap<String, Customer>?,
                        mEvent = intent.getSerializableExtra(CustomerSelectActivityArgs.ARGS_EXTRA_EVENT)  as Event?,
                        mSelectedDate = intent.getSerializableExtra(CustomerSelectActivityArgs.ARGS_EXTRA_SELECTED_DATE) as Calendar?,
                        mTouchPoint = intent.getSerializableExtra(ARGS_EXTRA_TOUCH_POINT_PAIR) as Pair<Int, Int>?,
                        mCollapsedPadding = intent.getSerializableExtra(CustomerSelectActivityArgs.ARGS_EXTRA_COLLAPSED_PADDING) as Double?
                )
    }

    fun start(activity: Context) = launch(activity)
    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)
    /**
     * Hands the caller's Bundle to launchForResultWithBundle together with the request code.
     */
    fun startForResultWithOptions(activity: Activity, requestCode: Int, bundle: Bundle) = launchForResultWithBundle(activity, requestCode, bundle)

}
