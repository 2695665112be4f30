package com.lorbefen.android.ui.activity

import android.graphics.Color
import android.widget.TextView

// Styles the fast-scroll popup text view
object PopupStyler : androidx.core.util.Consumer<TextView> {
    override fun accept(obj: TextView) {
        obj.let {
            // The builder's own styling runs first so the white text and elevation set below win
            // over it.
            me.zhanghai.android.fastscroll.PopupStyles.DEFAULT.accept(it)
            it.setTextColor(Color.WHITE)
            it.elevation = 64f
        }
    }
}
