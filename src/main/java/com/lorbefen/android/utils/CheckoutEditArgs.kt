/*
 * Carries the event, employee and optional collapsed padding that CheckoutEditActivity needs,
 * turning them into intent extras and back. createIntent writes each value under a fixed key and
 * fromIntent reads the same keys, so the two must change together. start and startForResult only
 * forward to the IntentProvider launch methods.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.ui.activity.CheckoutEditActivity

class CheckoutEditArgs(val event: Event, val employee: Employee, val collapsedPadding: Double? = null) : IntentProvider {

	fun start(activity: Context) = launch(activity)
	fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

	companion object {

		// Rebuilds the arguments from the extras written by createIntent
		fun fromIntent(intent: Intent) = CheckoutEditArgs(
        intent.getSerializableExtra("EVENT_MODEL") as Event,
        intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
        intent.getSerializableExtra("EXTRA_COLLAPSED_PADDING") as Double?
    )
	}

	override fun createIntent(activity: Context) = Intent(activity, CheckoutEditActivity::class.java).apply {
		putExtra("EVENT_MODEL", event)
		putExtra("EMPLOYEE_MODEL", employee)
		// A null padding is still put here, and the nullable cast in fromIntent turns a null or
		// absent value back into null.
		putExtra("EXTRA_COLLAPSED_PADDING", collapsedPadding)
	}

	override fun launchForResult(activity: Activity, requestCode: Int) = IntentProvider.IntentProviderDefaults.launchForResult(this, activity, requestCode)

	override fun equals(other: Any?) = when {
		this === other -> true
		other !is CheckoutEditArgs -> false
		else -> event == other.event && employee == other.employee && collapsedPadding == other.collapsedPadding
	}

	/**
	 * Folds the three hashes with factor 31, and a null padding hashes to 0, so event hash 1 and
	 * employee hash 2 give (1*31+2)*31+0 = 1023.
	 */
	override fun hashCode() = event.hashCode().times(31).plus(employee.hashCode()).times(31).plus(collapsedPadding.hashCode())

	override fun toString() = "CheckoutEditActivityArgs(mEvent=${event}, mEmployee=${employee}, mCollapsedPadding=${collapsedPadding})"
}
