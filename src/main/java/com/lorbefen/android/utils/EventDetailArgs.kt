/*
 * Carries the event, employee, optional customer, selected date and a shared element name to
 * EventDetailActivity through intent extras. fromIntent reverses createIntent key by key, so
 * renaming a key on only one side breaks the round trip. A missing event or employee extra makes
 * its non-null cast throw.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.ui.activity.EventDetailActivity
import java.util.Calendar

class EventDetailArgs(val event: Event, val employee: Employee, val customer: Customer?, private val selectedDate: Calendar?, private val sharedElementName: String?) : IntentProvider {

	companion object READER {

		// Rebuilds the arguments from the extras written by createIntent
		fun fromIntent(intent: Intent) = EventDetailArgs(
        intent.getSerializableExtra("EVENT_MODEL") as Event,
        intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
        intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?,
        intent.getSerializableExtra("SELECTED_DATE") as Calendar?,
        intent.getSerializableExtra("INTENT_SHARED_ELEMENT_NAME") as String?
    )
	}

	override fun createIntent(activity: Context) = Intent(activity, EventDetailActivity::class.java).apply {
		putExtra("EVENT_MODEL", event)
		putExtra("EMPLOYEE_MODEL", employee)
		putExtra("CUSTOMER_MODEL", customer)
		putExtra("SELECTED_DATE", selectedDate)
		putExtra("INTENT_SHARED_ELEMENT_NAME", sharedElementName)
	}

	/**
	 * Declared without override, this is an extra overload that takes a transition Bundle and
	 * hands it with the request code to launchForResultWithBundle.
	 */
	fun launchForResult(activity: Activity, requestCode: Int, transition: Bundle) = IntentProvider.IntentProviderDefaults.launchForResultWithBundle(this, activity, requestCode, transition)

	override fun equals(other: Any?) = when {
		this === other -> true
		other !is EventDetailArgs -> false
		else -> event == other.event && employee == other.employee && customer == other.customer && selectedDate == other.selectedDate && sharedElementName == other.sharedElementName
	}

	/**
	 * With a null customer, date and name each hashing to 0, event hash 2 and employee hash 5 give
	 * 2*31+5 = 67, then 2077, then 64387, then 1995997.
	 */
	override fun hashCode() = event.hashCode().times(31).plus(employee.hashCode()).times(31).plus(customer.hashCode()).times(31).plus(selectedDate.hashCode()).times(31).plus(sharedElementName.hashCode())

	override fun toString() = "EventDetailActivityArgs(mEvent=${event}, mEmployee=${employee}, mCustomer=${customer}, mSelectedDate=${selectedDate}, mSharedElement=${sharedElementName})"
}
