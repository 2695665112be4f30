package com.lorbefen.android.ui.activity

import android.view.View

internal class IconAnimationBlock(private val view: View) {
    /**
     * Targets the given view and applies ShowIconAlphaBlock to it.
     */
    fun animateIcon(receiver: j.g.b.a.a.b) {
            receiver.i(view).r(ShowIconAlphaBlock::showIconAlpha)
    }
}
