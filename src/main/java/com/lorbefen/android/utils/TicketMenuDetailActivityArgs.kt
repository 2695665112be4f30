/*
 * Hands a list mode plus an optional ticket menu, prepaid menu, customer and padding to
 * TicketMenuDetailActivity as Intent extras, and rebuilds them on the receiving side from the same
 * keys. The screen reads the values through the unprefixed getters, where the padding appears as
 * topOffset.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.PrepaidMenu
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.ui.activity.TicketMenuDetailActivity

data class TicketMenuDetailActivityArgs(
    val mType: TicketListMode,
    val mTicketMenu: TicketMenu?,
    val mPrepaidMenu: PrepaidMenu?,
    val mCustomer: Customer? = null,
    val mCollapsedPadding: Double? = null,
) : IntentProvider {
    // The names under which the screen reads its arguments.
    val customer get() = mCustomer
    val prepaidMenu get() = mPrepaidMenu
    val ticketMenu get() = mTicketMenu
    /**
     * This is the same value as mCollapsedPadding, under the name the screen uses for it.
     */
    val topOffset get() = mCollapsedPadding
    val type get() = mType


    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, TicketMenuDetailActivity::class.java)
        intent.putExtra("INTENT_TICKET_PREPAID_LIST_TYPE", mType)
        intent.putExtra("INTENT_TICKET_MODEL", mTicketMenu)
        intent.putExtra("INTENT_PREPAID_MODEL", mPrepaidMenu)
        // mCustomer defaults to null. Callers that omit it still write this key, with a null value
        // that fromIntent reads back as null.
        intent.putExtra("CUSTOMER_MODEL", mCustomer)
        intent.putExtra("EXTRA_COLLAPSED_PADDING", mCollapsedPadding)
        return intent
    }

    fun start(activity: Context) {
        launch(activity)
    }

    fun startForResult(activity: Activity, requestCode: Int) =
        launchForResult(activity, requestCode)

    companion object {
        // Only mType is required: its non-null cast throws when the extra is missing, while the
        // two menus, the customer and the padding come back as null.
        fun fromIntent(intent: Intent): TicketMenuDetailActivityArgs {
            return TicketMenuDetailActivityArgs(
                mType = intent.getSerializableExtra("INTENT_TICKET_PREPAID_LIST_TYPE") as TicketListMode,
                mTicketMenu = intent.getSerializableExtra("INTENT_TICKET_MODEL") as TicketMenu?,
                mPrepaidMenu = intent.getSerializableExtra("INTENT_PREPAID_MODEL") as PrepaidMenu?,
                mCustomer = intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?,
                mCollapsedPadding = intent.getSerializableExtra("EXTRA_COLLAPSED_PADDING") as Double?,
            )
        }
    }
}
