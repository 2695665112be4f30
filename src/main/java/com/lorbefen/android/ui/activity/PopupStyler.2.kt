package com.lorbefen.android.ui.activity

import android.graphics.Color
import android.widget.TextView

// Styles the fast-scroll popup text view
object PopupStyler : g.h.k.a<TextView> {
    override fun a(obj: TextView) {
        obj.let {
            // The builder's own styling runs first so the white text and elevation set below win
            // over it.
            n.a.a.a.p_2.b.a(it)
            it.setTextColor(Color.WHITE)
            it.elevation = 64f
        }
    }
}
