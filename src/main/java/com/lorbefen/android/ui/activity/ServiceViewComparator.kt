package com.lorbefen.android.ui.activity

import com.lorbefen.android.model.ServiceViewModel
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.model.TicketMenu

/** Puts tickets first and ticket menus last; other items are ordered by index. */
class ServiceViewComparator : Comparator<ServiceViewModel> {
    /**
     * Only obj1's type is checked first; index comparison applies when obj1 is neither a Ticket
     * nor a TicketMenu.
     */
    override fun compare(obj1: ServiceViewModel, obj2: ServiceViewModel): Int {
        return when {
            // Returns -1 even if obj2 is also a Ticket, so two tickets never compare equal.
            obj1.item is Ticket -> -1
            obj1.item is TicketMenu -> 1
            obj1.index > obj2.index -> 1
            obj1.index == obj2.index -> 0
            else -> -1
        }
    }
}
