/*
 * Animates the view given at construction with ResetAlphaBlock, fading it to transparent and
 * marking it invisible.
 */
package com.lorbefen.android.ui.activity

import android.view.View

internal class ToolbarAnimationBlock(private val view: View) {
    fun animateToolbar(receiver: com.github.florent37.kotlin.pleaseanimate.PleaseAnim) {
            receiver.animate(view).toBe(ResetAlphaBlock::resetAlphaAndReset)
    }
}
