package com.lorbefen.android.ui.fragment

import com.lorbefen.android.model.CheckoutRank

/**
 * Compares two checkout ranks by descending price.
 */
internal class SalesPriceComparator<T> : Comparator<T> {
    /**
     * Compare two ranks by price — highest first.
     */
    override fun compare(a: T, b: T): Int {
        // Both arguments must be CheckoutRank; any other type throws ClassCastException despite
        // the generic signature.
        val aRank = a as CheckoutRank
        val bRank = b as CheckoutRank
        val p1 = aRank.price
        val p2 = bRank.price

        // Arguments are swapped so larger prices sort first, e.g. 30.0 before 12.5.
        return compareValues(p2, p1) // Reverse order: high > low
    }
}
