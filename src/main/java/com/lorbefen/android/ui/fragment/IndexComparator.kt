package com.lorbefen.android.ui.fragment

/**
 * Compares indices of paired items in ascending order.
 */
internal class IndexComparator<T> : Comparator<T> {
    /**
     * Compares the integer index of pairs.
     */
    override fun compare(a: T, b: T): Int {
        // Each item must be a Pair whose first value is an Int, or the cast throws.
        val aIndex = (a as Pair<*, *>).first as Int
        val bIndex = (b as Pair<*, *>).first as Int
        // Restores query order after labels arrive out of order, e.g. (2,"b"),(0,"a") becomes
        // (0,"a"),(2,"b").
        return compareValues(aIndex, bIndex) // ASC index
    }
}
