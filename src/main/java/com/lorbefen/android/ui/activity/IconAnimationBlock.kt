/*
 * Animates the view given at construction to full opacity by applying ShowIconAlphaBlock's
 * expectations through a PleaseAnim receiver.
 */
package com.lorbefen.android.ui.activity

import android.view.View

internal class IconAnimationBlock(private val view: View) {
    fun animateIcon(receiver: com.github.florent37.kotlin.pleaseanimate.PleaseAnim) {
            receiver.animate(view).toBe(ShowIconAlphaBlock::showIconAlpha)
    }
}
