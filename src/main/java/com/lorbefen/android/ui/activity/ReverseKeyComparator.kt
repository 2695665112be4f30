package com.lorbefen.android.ui.activity

// Orders pairs by their string component, largest first.
class ReverseKeyComparator<T> : Comparator<T> {
    override fun compare(o: T, t1: T): Int {
        // Arguments are swapped to reverse the order; null keys come first under compareValues, so
        // after the swap they sort last. A non-Pair argument throws ClassCastException.
        return compareValues((t1 as Pair<*, *>).first as String?, (o as Pair<*, *>).first as String?)
    }
}
