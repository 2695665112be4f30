/*
 * Casts the given View to TextView; any other view type throws ClassCastException.
 */
package com.lorbefen.android.ui

import android.view.View
import android.widget.TextView

object ToTextView: Function1<View, TextView> {
    override fun invoke(p1: View): TextView {
        return p1 as TextView
    }
}
