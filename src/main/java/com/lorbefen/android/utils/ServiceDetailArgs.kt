/*
 * Sends an optional service, an optional service type string and a new-item flag to
 * ServiceDetailActivity as Intent extras and reads them back in fromIntent. createIntent and
 * fromIntent must use matching keys.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Service
import com.lorbefen.android.ui.activity.ServiceDetailActivity

data class ServiceDetailArgs(
    val service: Service?,
    val serviceTypeString: String?,
    val discountNew: Boolean
) : IntentProvider {
    override fun createIntent(activity: Context): Intent =
        Intent(activity, ServiceDetailActivity::class.java).apply {
            putExtra("SERVICE_MODEL", service)
            putExtra("SERVICE_TYPE_STRING", serviceTypeString)
            // The flag shares the DISCOUNT_IS_NEW key with AddNewDiscountArgs.
            putExtra("DISCOUNT_IS_NEW", discountNew)
        }

    override fun toString(): String =
        "AddNewServiceActivityArgs(mService=" + service + ", mServiceTypeString=" + serviceTypeString +
            ", mIsDiscountNew=" + discountNew + ")"

    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

    companion object {
        // The service and type string may be absent and come back null; the Boolean cast throws
        // when DISCOUNT_IS_NEW is missing.
        fun fromIntent(intent: Intent) = ServiceDetailArgs(
            intent.getSerializableExtra("SERVICE_MODEL") as Service?,
            intent.getSerializableExtra("SERVICE_TYPE_STRING") as String?,
            intent.getSerializableExtra("DISCOUNT_IS_NEW") as Boolean
        )
    }
}
