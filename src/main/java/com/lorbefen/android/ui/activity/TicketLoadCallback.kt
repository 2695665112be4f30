/*
 * Handles the result of loading tickets: it logs the count on success or a failure notice, then
 * always moves on to loading ticket menus.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.model.Ticket
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback

class TicketLoadCallback(private val tag: String, private val activity: ServiceListReorderActivity) : ResultCallback {
    override fun onResult(status: Boolean, result: Any?) {
        if (status) {
            // Unchecked cast: a result that is not an ArrayList throws ClassCastException, and a
            // null result also throws.
            val ticketList = result as ArrayList<Ticket>
            LogUtils.log("ServiceListReorderActivity : getSalonCustomerTicketsWrapper() : Result : ${ticketList.size}")
        } else {
            LogUtils.log("ServiceListReorderActivity : getSalonCustomerTicketsWrapper() : Fail")
        }
        // This runs on both success and failure, so a failed ticket load does not stop the ticket
        // menus from loading.
        ServiceListReorderActivity.loadTicketMenusStatic(activity, tag)
    }
}
