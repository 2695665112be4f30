/*
 * Orders service view models by ascending index. Indexes 2 and 5 give -1, while equal indexes give
 * 0, so their relative order is left to the sort.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.model.ServiceViewModel

class ServiceIndexComparator : Comparator<ServiceViewModel> {
    override fun compare(leftItem: ServiceViewModel, rightItem: ServiceViewModel): Int {
        return if (leftItem.index > rightItem.index)
            1
        else if (leftItem.index == rightItem.index)
            0
        else
            -1
    }
}
