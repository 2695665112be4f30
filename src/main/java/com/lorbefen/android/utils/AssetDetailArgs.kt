/*
 * Carries an asset view model, an employee, an optional customer and an optional collapsed padding
 * to AssetDetailActivity as Intent extras, and rebuilds them on the receiving side with
 * fromIntent. Each key written in createIntent must match the one read in fromIntent.
 * CUSTOMER_MODEL and EMPLOYEE_MODEL are the same keys the other argument classes in this package
 * use.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.AssetDetailActivity
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerAssetViewModel
import com.lorbefen.android.model.Employee

data class AssetDetailArgs(
    val assetViewModel: CustomerAssetViewModel,
    val employee: Employee,
    val customer: Customer?,
    val collapsedPadding: Double?
) : IntentProvider {
    // The names under which the screen reads its arguments.
    val viewModel get() = assetViewModel

    override fun createIntent(activity: Context): Intent =
        Intent(activity, AssetDetailActivity::class.java).apply {
            putExtra("INTENT_ASSET_VIEW_MODEL", assetViewModel)
            putExtra("EMPLOYEE_MODEL", employee)
            putExtra("CUSTOMER_MODEL", customer)
            // A null collapsedPadding is still written under its key and comes back as null
            // through the Double? cast.
            putExtra("EXTRA_COLLAPSED_PADDING", collapsedPadding)
        }

    override fun toString(): String =
        "AssetDetailActivityArgs(mAssetViewModel=" + assetViewModel + ", mEmployee=" + employee +
            ", mCustomer=" + customer + ", mCollapsedPadding=" + collapsedPadding + ")"

    /**
     * Delegates to launchForResult, passing the caller's request code through unchanged.
     */
    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

    companion object {
        // The view model and employee are cast to non-null types, so the Intent must carry both
        // extras or this throws.
        fun fromIntent(intent: Intent) = AssetDetailArgs(
            intent.getSerializableExtra("INTENT_ASSET_VIEW_MODEL") as CustomerAssetViewModel,
            intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
            intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?,
            intent.getSerializableExtra("EXTRA_COLLAPSED_PADDING") as Double?
        )
    }
}
