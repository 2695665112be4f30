package com.lorbefen.android.ui.activity

import android.widget.TextView

/**
 * Styles a popup text view with white text and a high elevation.
 * Styles the fast-scroll popup text view
 */
internal class PopupStyler : androidx.core.util.Consumer<TextView> {

    override fun accept(textView: TextView) {
        // The builder's own styling runs first so the white text and elevation set below win
        // over it.
        me.zhanghai.android.fastscroll.PopupStyles.DEFAULT.accept(textView)
        // -1 is 0xFFFFFFFF as a color int, opaque white.
        textView.setTextColor(-1)
        textView.elevation = 64f
    }

    companion object {
        /**
         * Shared stateless instance, so callers need not allocate one.
         */
        val instance: PopupStyler = PopupStyler()
    }
}
