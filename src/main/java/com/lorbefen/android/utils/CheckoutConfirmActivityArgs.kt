/*
 * Carries the inputs of the checkout confirmation screen from one activity to another. The caller
 * builds an instance, and createIntent turns each field into an Intent extra aimed at
 * CheckoutConfirmActivity. The receiving screen then rebuilds an equal instance with fromIntent.
 * Each string key written in createIntent must match the key read in fromIntent, pair by pair, or
 * that value comes back as null. Paid type, total price and customer are required, and the other
 * fields default to null.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.PaidType
import com.lorbefen.android.model.PrepaidMenu
import com.lorbefen.android.model.Product
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.model.TicketServiceTicketPair
import com.lorbefen.android.ui.activity.CheckoutConfirmActivity

/**
 * Every field is read back through getSerializableExtra and cast, so each value type here has to
 * be Serializable for the round trip to succeed.
 */
data class CheckoutConfirmActivityArgs(
        val mPaidType: PaidType,
        val mTotalPrice: Double,
        val mEvent: Event?,
        val mCustomer: Customer,
        val mTicketTicketServiceList: ArrayList<kotlin.Pair<String, TicketServiceTicketPair>>? = null,
        val mSaleTypeKeys: HashMap<String, Boolean>? = null,
        val mTicketMenus: HashMap<String, TicketMenu>? = null,
        val mPrepaidMenus: HashMap<String, PrepaidMenu>? = null,
        val mProducts: HashMap<String, Product>? = null,
        val mCollapsedPadding: Double? = null,
        ) : IntentProvider{
    // The names under which the screen reads its arguments.
    val checkedItems get() = mSaleTypeKeys
    val customer get() = mCustomer
    val event get() = mEvent
    val paidType get() = mPaidType
    val prepaidMenus get() = mPrepaidMenus
    val products get() = mProducts
    val ticketMenus get() = mTicketMenus
    val totalPrice get() = mTotalPrice
    val ticketPairs get() = mTicketTicketServiceList
    val rowCount get() = mCollapsedPadding

    /**
     * Writes all ten fields, including null ones. A null extra is read back as null by fromIntent,
     * and the nullable casts there accept it.
     */
    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, CheckoutConfirmActivity::class.java)
        intent.putExtra("INTENT_PAID_TYPE", mPaidType)
        intent.putExtra("INTENT_TOTAL_PRICE", mTotalPrice)
        intent.putExtra("EVENT_MODEL", mEvent)
        intent.putExtra("CUSTOMER_MODEL", mCustomer)
        intent.putExtra("INTENT_TICKET_TICKET_SERVICE_PAIRLIST", mTicketTicketServiceList)
        intent.putExtra("INTENT_SALE_TYPE_KEYS", mSaleTypeKeys)
        intent.putExtra("INTENT_TICKET_MENUS", mTicketMenus)
        intent.putExtra("INTENT_PREPAID_MENUS", mPrepaidMenus)
        intent.putExtra("INTENT_PRODUCTS", mProducts)
        intent.putExtra("EXTRA_COLLAPSED_PADDING", mCollapsedPadding)
        return intent
    }

    /**
     * Shorthand for launchForResult(activity, requestCode).
     */
    fun launch(activity: Activity, requestCode: Int) = launchForResult(activity, requestCode)

    companion object Factory {
        // The intent must hold INTENT_PAID_TYPE, INTENT_TOTAL_PRICE and CUSTOMER_MODEL, because
        // their non-null casts throw when the extra is missing. For the collections, only the
        // outer ArrayList or HashMap class is checked at runtime, and their element types are not
        // checked.
        fun fromIntent(intent: Intent):CheckoutConfirmActivityArgs {
            return CheckoutConfirmActivityArgs(
                    intent.getSerializableExtra("INTENT_PAID_TYPE") as PaidType,
                    intent.getSerializableExtra("INTENT_TOTAL_PRICE") as Double,
                    intent.getSerializableExtra("EVENT_MODEL") as Event?,
                    intent.getSerializableExtra("CUSTOMER_MODEL") as Customer,
                    intent.getSerializableExtra("INTENT_TICKET_TICKET_SERVICE_PAIRLIST") as ArrayList<kotlin.Pair<String, TicketServiceTicketPair>>?,
                    intent.getSerializableExtra("INTENT_SALE_TYPE_KEYS") as HashMap<String, Boolean>?,
                    intent.getSerializableExtra("INTENT_TICKET_MENUS") as HashMap<String, TicketMenu>?,
                    intent.getSerializableExtra("INTENT_PREPAID_MENUS") as HashMap<String, PrepaidMenu>?,
                    intent.getSerializableExtra("INTENT_PRODUCTS") as HashMap<String, Product>?,
                    intent.getSerializableExtra("EXTRA_COLLAPSED_PADDING") as Double?,
            )
        }

    }
}
