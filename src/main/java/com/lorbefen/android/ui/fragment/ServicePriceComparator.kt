package com.lorbefen.android.ui.fragment

import com.lorbefen.android.model.CheckoutRank

/**
 * Compares two checkout ranks by descending price.
 */
internal class ServicePriceComparator<T> : Comparator<T> {
    /**
     * Compare two ranks by price — highest first.
     */
    override fun compare(a: T, b: T): Int {
        // Both arguments must be CheckoutRank; any other type throws ClassCastException.
        val aRank = a as CheckoutRank
        val bRank = b as CheckoutRank
        val p1 = aRank.price
        val p2 = bRank.price

        // Arguments are swapped so the highest price comes first.
        return compareValues(p2, p1) // Reverse order: high > low
    }
}
