/*
 * Orders salon search entities by salon name using String.compareTo, which is case-sensitive and
 * lexicographic.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.model.SalonSearchEntity

class SalonSearchComparator: Comparator<SalonSearchEntity> {
    override fun compare(p0: SalonSearchEntity, p1: SalonSearchEntity): Int {
        return p0.salonPair.salon.name.compareTo(p1.salonPair.salon.name)
    }
}
