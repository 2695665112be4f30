/*
 * Bundles what ReceiptActivity receives: an optional event and sale, a required checkout and
 * employee, and a revisit URL. createIntent writes these to intent extras, and fromIntent reads
 * them back under the same keys. start and startForResult are thin wrappers over the
 * IntentProvider launch calls.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Sale
import com.lorbefen.android.ui.activity.ReceiptActivity

class ReceiptArgs(val event: Event?, val sale: Sale?, val checkout: Checkout, val employee: Employee, val revisitUrl: String) : IntentProvider {

	fun start(activity: Context) = launch(activity)
	fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

	companion object {

		// Rebuilds the arguments from the extras written by createIntent
		fun fromIntent(intent: Intent) = ReceiptArgs(
        intent.getSerializableExtra("EVENT_MODEL") as Event?,
        intent.getSerializableExtra("INTENT_SALE") as Sale?,
        intent.getSerializableExtra("INTENT_CHECKOUT") as Checkout,
        intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
        intent.getSerializableExtra("INTENT_REVISIT_URL") as String
    )
	}

	/**
	 * Event and sale may be null, but checkout, employee and revisitUrl must be present, because
	 * fromIntent casts them to non-null types and throws when one of those extras is missing.
	 */
	override fun createIntent(activity: Context) = Intent(activity, ReceiptActivity::class.java).apply {
		putExtra("EVENT_MODEL", event)
		putExtra("INTENT_SALE", sale)
		putExtra("INTENT_CHECKOUT", checkout)
		putExtra("EMPLOYEE_MODEL", employee)
		putExtra("INTENT_REVISIT_URL", revisitUrl)
	}

	override fun launchForResult(activity: Activity, requestCode: Int) = IntentProvider.IntentProviderDefaults.launchForResult(this, activity, requestCode)

	override fun equals(other: Any?) = when {
		this === other -> true
		other !is ReceiptArgs -> false
		else -> event == other.event && sale == other.sale && checkout == other.checkout && employee == other.employee && revisitUrl == other.revisitUrl
	}

	/**
	 * Five-field hash built with factor 31, where only event and sale can be null and then add 0,
	 * while the other fields call their own hashCode.
	 */
	override fun hashCode() = event.hashCode().times(31).plus(sale.hashCode()).times(31).plus(checkout.hashCode()).times(31).plus(employee.hashCode()).times(31).plus(revisitUrl.hashCode())

	override fun toString() = "ReceiptActivityArgs(mEvent=${event}, mSale=${sale}, mCheckout=${checkout}, mEmployee=${employee}, mURL=${revisitUrl})"
}
