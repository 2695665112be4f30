/*
 * Carries the arguments for ServiceListReorderActivity. createIntent stores each field under a
 * fixed key, and fromIntent reads the same keys back and casts them. Only the select type is
 * required. Every other field may be null, either because the caller passed null or because the
 * extra was never set.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeeMenuSection
import com.lorbefen.android.model.Event
import com.lorbefen.android.ui.activity.ServiceListReorderActivity
import java.util.Calendar

/**
 * The section and its index are stored under SERVICE_TYPE and SERVICE_TYPE_INDEX. These names
 * differ from the field names, so a search for the fields will not find the keys.
 */
data class SelectServiceActivityArgs(
    val mSelectType: SERVICE_LIST_MODE,
    val mEvent: Event?,
    val mEmployee: Employee?,
    val mCustomer: Customer?,
    val mSelectedDate : Calendar?,
    val mEmployeeMenuSection: EmployeeMenuSection?,
    val mEmployeeMenuSectionIndex: Int?,
    val mCollapsedPadding: Double? = null
) : IntentProvider {
    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

    companion object SelectServiceArgsParser {
        // A value of the wrong type under any key makes the cast throw, and so does a missing
        // select type.
        fun fromIntent(intent: Intent): SelectServiceActivityArgs {
            return SelectServiceActivityArgs(
                mSelectType = intent.getSerializableExtra("SERVICE_SELECT_TYPE") as SERVICE_LIST_MODE,
                mEvent = intent.getSerializableExtra("EVENT_MODEL") as Event?,
                mEmployee = intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee?,
                mCustomer = intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?,
                mSelectedDate = intent.getSerializableExtra("SELECTED_DATE") as Calendar?,
                mEmployeeMenuSection = intent.getSerializableExtra("SERVICE_TYPE") as EmployeeMenuSection?,
                mEmployeeMenuSectionIndex = intent.getSerializableExtra("SERVICE_TYPE_INDEX") as Int?,
                mCollapsedPadding = intent.getSerializableExtra("EXTRA_COLLAPSED_PADDING") as Double?
            )
        }
    }

    override fun createIntent(activity: Context) =
        Intent(activity, ServiceListReorderActivity::class.java)
            .putExtra("SERVICE_SELECT_TYPE", mSelectType)
            .putExtra("EVENT_MODEL", mEvent)
            .putExtra("EMPLOYEE_MODEL", mEmployee)
            .putExtra("CUSTOMER_MODEL", mCustomer)
            .putExtra("SELECTED_DATE", mSelectedDate)
            .putExtra("SERVICE_TYPE", mEmployeeMenuSection)
            .putExtra("SERVICE_TYPE_INDEX", mEmployeeMenuSectionIndex)
            .putExtra("EXTRA_COLLAPSED_PADDING", mCollapsedPadding)
}
