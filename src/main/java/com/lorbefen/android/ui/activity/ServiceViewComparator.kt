package com.lorbefen.android.ui.activity

import com.lorbefen.android.model.ServiceViewModel
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.model.TicketMenu

/** Puts tickets first and ticket menus last; other items are ordered by index. */
class ServiceViewComparator : Comparator<ServiceViewModel> {
    /**
     * Both types are checked first; index comparison applies when both items share the same
     * category.
     */
    override fun compare(obj1: ServiceViewModel, obj2: ServiceViewModel): Int {
        return when {
            // Items of the same category fall through to index comparison.
            obj1.item is Ticket && obj2.item !is Ticket -> -1
            obj2.item is Ticket && obj1.item !is Ticket -> 1
            obj1.item is TicketMenu && obj2.item !is TicketMenu -> 1
            obj2.item is TicketMenu && obj1.item !is TicketMenu -> -1
            obj1.index > obj2.index -> 1
            obj1.index == obj2.index -> 0
            else -> -1
        }
    }
}
