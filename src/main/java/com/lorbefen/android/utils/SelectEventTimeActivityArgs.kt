/*
 * Carries the arguments for SelectEventTimeActivity. createIntent writes each field as a
 * Serializable extra and fromIntent reads the same keys back and casts them, so a key renamed on
 * one side must be renamed on the other. Select type, event and employee are required, and
 * fromIntent throws if any of them is absent.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.ui.activity.SelectEventTimeActivity
import java.util.Calendar

data class SelectEventTimeActivityArgs(
  val mSelectType: SELECT_EVENT_TIME_MODE,
  val mEvent: Event,
  val mEmployee: Employee,
  val mCustomer: Customer?,
  val mSelectedDate : Calendar?,
  val mCollapsedPadding: Double? = null
) : IntentProvider {
    // The names under which the screen reads its arguments.
    val collapsedPadding get() = mCollapsedPadding
    val customer get() = mCustomer
    val employee get() = mEmployee
    val event get() = mEvent
    val selectType get() = mSelectType
    val selectedDate get() = mSelectedDate



 companion object SelectEventTimeArgsParser {
  fun fromIntent(intent: Intent): SelectEventTimeActivityArgs {
   return SelectEventTimeActivityArgs(
     mSelectType = intent.getSerializableExtra("SERVICE_SELECT_TYPE") as SELECT_EVENT_TIME_MODE,
     mEvent = intent.getSerializableExtra("EVENT_MODEL") as Event,
     mEmployee = intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
     mCustomer = intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?,
     mSelectedDate = intent.getSerializableExtra("SELECTED_DATE") as Calendar?,
     mCollapsedPadding = intent.getSerializableExtra("EXTRA_COLLAPSED_PADDING") as Double?,
   )
  }
 }

 /**
  * The nullable Double takes the Serializable overload of putExtra, which is why fromIntent reads
  * it with getSerializableExtra. Optional fields that were null come back as null.
  */
 override fun createIntent(activity: Context) =
  Intent(activity, SelectEventTimeActivity::class.java)
    .putExtra("SERVICE_SELECT_TYPE", mSelectType)
    .putExtra("EVENT_MODEL", mEvent)
    .putExtra("EMPLOYEE_MODEL", mEmployee)
    .putExtra("CUSTOMER_MODEL", mCustomer)
    .putExtra("SELECTED_DATE", mSelectedDate)
    .putExtra("EXTRA_COLLAPSED_PADDING", mCollapsedPadding)
    /**
     * Delegates to launchForResult from IntentProvider with the same request code.
     */
    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

}
