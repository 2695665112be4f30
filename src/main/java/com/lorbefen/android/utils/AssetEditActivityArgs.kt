/*
 * Bundles the arguments for AssetEditActivity into an Intent and rebuilds them on the receiving
 * side. createIntent writes each property under a private key and fromIntent reads the same keys
 * back, so a key changed in one place must be changed in the other. Launching goes through
 * startForResult, which hands off to launchForResult from IntentProvider.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerAssetViewModel
import com.lorbefen.android.model.Employee
import com.lorbefen.android.ui.activity.AssetEditActivity

data class AssetEditActivityArgs(
    val mAssetViewModel: CustomerAssetViewModel,
    val mEmployee: Employee,
    val mCustomer: Customer,
    val mIsNew: Boolean,
    val mCollapsedPadding: Double?
) : IntentProvider {
    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, AssetEditActivity::class.java)
        intent.putExtra(ARGS_EXTRA_ASSET_VIEW_MODEL, mAssetViewModel)
        intent.putExtra(ARGS_EXTRA_EMPLOYEE, mEmployee)
        intent.putExtra(ARGS_EXTRA_CUSTOMER, mCustomer)
        intent.putExtra(ARGS_EXTRA_IS_NEW, mIsNew)
        intent.putExtra(ARGS_EXTRA_COLLAPSED_PADDING, mCollapsedPadding)
        return intent
    }

    companion object {
        private const val ARGS_EXTRA_ASSET_VIEW_MODEL = "INTENT_ASSET_VIEW_MODEL"
        private const val ARGS_EXTRA_EMPLOYEE = "EMPLOYEE_MODEL"
        private const val ARGS_EXTRA_CUSTOMER = "CUSTOMER_MODEL"
        private const val ARGS_EXTRA_IS_NEW = "IS_NEW"
        private const val ARGS_EXTRA_COLLAPSED_PADDING = "EXTRA_COLLAPSED_PADDING"


        /**
         * Every extra is read through getSerializableExtra. Casting a missing extra to a non-null
         * type such as Employee or Boolean throws, so only mCollapsedPadding may be absent. A null
         * padding written by createIntent comes back as null.
         */
        fun fromIntent(intent: Intent): AssetEditActivityArgs =
                AssetEditActivityArgs(
                    mAssetViewModel = intent.getSerializableExtra(ARGS_EXTRA_ASSET_VIEW_MODEL) as CustomerAssetViewModel,
                    mEmployee = intent.getSerializableExtra(ARGS_EXTRA_EMPLOYEE) as Employee,
                    mCustomer = intent.getSerializableExtra(ARGS_EXTRA_CUSTOMER) as Customer,
                    mIsNew = intent.getSerializableExtra(ARGS_EXTRA_IS_NEW) as Boolean,
                    mCollapsedPadding = intent.getSerializableExtra(ARGS_EXTRA_COLLAPSED_PADDING) as Double?
                )
    }

    /**
     * This screen is only ever started for a result; no plain start method is offered.
     */
    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

}
