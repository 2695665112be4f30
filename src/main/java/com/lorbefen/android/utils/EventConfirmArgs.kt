/*
 * Packs the event, employee and the optional customer, selected date and collapsed padding for
 * EventConfirmActivity into intent extras, and rebuilds them in the READER companion. Each key in
 * createIntent has its twin in fromIntent. A missing event or employee extra makes the non-null
 * cast in fromIntent throw, while the three optional extras come back as null.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.ui.activity.EventConfirmActivity
import java.util.Calendar

class EventConfirmArgs(val event: Event, val employee: Employee, val customer: Customer? = null, private val selectedDate: Calendar? = null, val collapsedPadding: Double? = null) : IntentProvider {

	companion object READER {

		// Rebuilds the arguments from the extras written by createIntent
		fun fromIntent(intent: Intent) = EventConfirmArgs(
        intent.getSerializableExtra("EVENT_MODEL") as Event,
        intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
        intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?,
        intent.getSerializableExtra("SELECTED_DATE") as Calendar?,
        intent.getSerializableExtra("EXTRA_COLLAPSED_PADDING") as Double?
    )
	}

	override fun createIntent(activity: Context) = Intent(activity, EventConfirmActivity::class.java).apply {
		putExtra("EVENT_MODEL", event)
		putExtra("EMPLOYEE_MODEL", employee)
		putExtra("CUSTOMER_MODEL", customer)
		putExtra("SELECTED_DATE", selectedDate)
		putExtra("EXTRA_COLLAPSED_PADDING", collapsedPadding)
	}

	override fun launchForResult(activity: Activity, requestCode: Int) = IntentProvider.IntentProviderDefaults.launchForResult(this, activity, requestCode)

	/**
	 * selectedDate is private but is still compared here, since Kotlin lets a class read the
	 * private members of other instances of the same class.
	 */
	override fun equals(other: Any?) = when {
		this === other -> true
		other !is EventConfirmArgs -> false
		else -> event == other.event && employee == other.employee && customer == other.customer && selectedDate == other.selectedDate && collapsedPadding == other.collapsedPadding
	}

	/**
	 * Combines five hashes with factor 31, and a null customer, date or padding each adds 0, which
	 * matches equals, where two nulls compare equal.
	 */
	override fun hashCode() = event.hashCode().times(31).plus(employee.hashCode()).times(31).plus(customer.hashCode()).times(31).plus(selectedDate.hashCode()).times(31).plus(collapsedPadding.hashCode())

	override fun toString() = "EventConfirmActivityArgs(mEvent=${event}, mEmployee=${employee}, mCustomer=${customer}, mSelectedDate=${selectedDate}, mCollapsedPadding=${collapsedPadding})"
}
