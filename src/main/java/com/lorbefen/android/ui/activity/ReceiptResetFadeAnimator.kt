/*
 * Marks the view visible, then sets alpha 1f, so hidden views reappear opaque.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptResetFadeAnimator {
    fun animate(animator: Expectations) {
        animator.visible()
        animator.alpha(1f)
    }
}
