/*
 * Carries a list type, an optional customer and an optional padding value to TicketListActivity.
 * createIntent writes them as extras, and fromIntent on the receiving side reads them back under
 * the same three keys.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.ui.activity.TicketListActivity

data class TicketPrepaidListActivityArgs(
        val mType: TicketPrepaidListType,
        val mSelectedCustomer: Customer? = null,
        val mCollapsedPadding: Double? = null,
        ) : IntentProvider{
    // The names under which the screen reads its arguments.
    val collapsedPadding get() = mCollapsedPadding
    val customer get() = mSelectedCustomer
    val type get() = mType

    /**
     * Only mType must be non-null. The customer and padding may be null, and fromIntent returns
     * them as null.
     */
    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, TicketListActivity::class.java)
        intent.putExtra("INTENT_TICKET_PREPAID_LIST_TYPE", mType)
        intent.putExtra("CUSTOMER_MODEL", mSelectedCustomer)
        intent.putExtra("EXTRA_COLLAPSED_PADDING", mCollapsedPadding)
        return intent
    }

    fun launch(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

    /**
     * Does the same as launch, since both forward to launchForResult with the same arguments.
     */
    fun startForResult(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

    companion object Factory {
        // Throws if INTENT_TICKET_PREPAID_LIST_TYPE is absent, because that cast is to a
        // non-nullable type.
        fun fromIntent(intent: Intent):TicketPrepaidListActivityArgs {
            return TicketPrepaidListActivityArgs(
                    intent.getSerializableExtra("INTENT_TICKET_PREPAID_LIST_TYPE") as TicketPrepaidListType,
                    intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?,
                    intent.getSerializableExtra("EXTRA_COLLAPSED_PADDING") as Double?,
            )
        }

    }
}
