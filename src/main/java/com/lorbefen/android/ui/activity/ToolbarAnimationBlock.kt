package com.lorbefen.android.ui.activity

import android.view.View

internal class ToolbarAnimationBlock(private val view: View) {
    /**
     * Targets the given view and applies ResetAlphaBlock to it.
     */
    fun animateToolbar(receiver: j.g.b.a.a.b) {
            receiver.i(view).r(ResetAlphaBlock::resetAlphaAndReset)
    }
}
