/*
 * Bundles what CustomerCreateActivity needs into Intent extras: a create type, an optional
 * customer and employee, a status bar colour, optional image bytes and an optional shared element
 * name. The receiving screen rebuilds the same values with fromIntent, reading each key that
 * createIntent wrote. Callers can start the screen with or without an extra Bundle of options.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.ui.customerdetail.CustomerCreateActivity
import java.util.Arrays

data class CustomerCreateArgs(
    val createType: String,
    val customer: Customer?,
    val employee: Employee?,
    val statusBarColor: Int,
    val byteArray: ByteArray?,
    val sharedElementName: String?
) : IntentProvider {
    override fun createIntent(activity: Context): Intent =
        Intent(activity, CustomerCreateActivity::class.java).apply {
            putExtra("CUSTOMER_CREATE_TYPE", createType)
            putExtra("CUSTOMER_MODEL", customer)
            putExtra("EMPLOYEE_MODEL", employee)
            putExtra("STATUS_BAR_COLOR", statusBarColor)
            // A null array or shared element name is written as a null extra and reads back as
            // null.
            putExtra("IMAGE_BYTE_ARRAY", byteArray)
            putExtra("INTENT_SHARED_ELEMENT_NAME", sharedElementName)
        }

    override fun toString(): String =
        "CustomerCreateActivityArgs(mSelectType=" + createType + ", mCustomer=" + customer + ", mEmployee=" + employee +
            ", mStatusBarColor=" + statusBarColor + ", mByteArray=" + Arrays.toString(byteArray) +
            ", mSharedElement=" + sharedElementName + ")"

    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)
    /**
     * This overload forwards the caller's Bundle to launchForResultWithBundle; the one above
     * passes no Bundle.
     */
    fun startForResult(activity: Activity, requestCode: Int, bundle: Bundle) = launchForResultWithBundle(activity, requestCode, bundle)

    companion object {
        // createType and statusBarColor are cast to non-null types, so fromIntent throws if either
        // extra is missing; the other four may be absent.
        fun fromIntent(intent: Intent) = CustomerCreateArgs(
            intent.getSerializableExtra("CUSTOMER_CREATE_TYPE") as String,
            intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?,
            intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee?,
            intent.getSerializableExtra("STATUS_BAR_COLOR") as Int,
            intent.getSerializableExtra("IMAGE_BYTE_ARRAY") as ByteArray?,
            intent.getSerializableExtra("INTENT_SHARED_ELEMENT_NAME") as String?
        )
    }
}
