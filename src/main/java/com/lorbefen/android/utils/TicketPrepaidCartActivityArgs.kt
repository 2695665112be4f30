/*
 * Passes three keyed collections of ticket menus, prepaid menus and products, plus an employee, an
 * optional customer and a padding, to TicketPrepaidCartActivity as Intent extras, and reconstructs
 * them from a received Intent. Each map is a HashMap, which is Serializable, so it is written and
 * read as a single extra. The screen reads everything through the unprefixed getters.
 */
package com.lorbefen.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.PrepaidMenu
import com.lorbefen.android.model.Product
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.ui.activity.TicketPrepaidCartActivity

data class TicketPrepaidCartActivityArgs(
    val mTicketMenus: HashMap<String, TicketMenu>?,
    val mPrepaidMenus: HashMap<String, PrepaidMenu>?,
    val mProducts: HashMap<String, Product>?,
    val mEmployee: Employee,
    val mCustomer: Customer?,
    val mCollapsedPadding: Double?,
    ) : IntentProvider {
    // The names under which the screen reads its arguments.
    val collapsedPadding get() = mCollapsedPadding
    val customer get() = mCustomer
    val employee get() = mEmployee
    val prepaidMenus get() = mPrepaidMenus
    val products get() = mProducts
    val ticketMenus get() = mTicketMenus


    override fun createIntent(activity: Context): Intent {
        val intent = Intent(activity, TicketPrepaidCartActivity::class.java)
        // The whole map goes in as one Serializable extra with its entries, and a null map arrives
        // as null.
        intent.putExtra("INTENT_TICKET_MENUS", mTicketMenus)
        intent.putExtra("INTENT_PREPAID_MENUS", mPrepaidMenus)
        intent.putExtra("INTENT_PRODUCTS", mProducts)
        intent.putExtra("EMPLOYEE_MODEL", mEmployee)
        intent.putExtra("CUSTOMER_MODEL", mCustomer)
        intent.putExtra("EXTRA_COLLAPSED_PADDING", mCollapsedPadding)
        return intent
    }

    fun startForResult(activity: Activity, requestCode: Int) =
        launchForResult(activity, requestCode)

    companion object {
        // The employee is the only required field; its non-null cast throws if that extra is
        // missing. The map casts are unchecked because generics are erased at runtime, so a map
        // that holds other value types passes here and fails only where an entry is used.
        fun fromIntent(intent: Intent): TicketPrepaidCartActivityArgs {
            return TicketPrepaidCartActivityArgs(
                mTicketMenus = intent.getSerializableExtra("INTENT_TICKET_MENUS") as HashMap<String, TicketMenu>?,
                mPrepaidMenus = intent.getSerializableExtra("INTENT_PREPAID_MENUS") as HashMap<String, PrepaidMenu>?,
                mProducts = intent.getSerializableExtra("INTENT_PRODUCTS") as HashMap<String, Product>?,
                mEmployee = intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee,
                mCustomer = intent.getSerializableExtra("CUSTOMER_MODEL") as Customer?,
                mCollapsedPadding = intent.getSerializableExtra("EXTRA_COLLAPSED_PADDING") as Double?,
            )
        }
    }
}
