package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Passes 1f to alpha, the opposite value to ReceiptNestedFadeOutAnimator.
 */
private object ReceiptNestedFadeInAnimator {
    fun animate(animator: Expectations) {
        animator.alpha(1f)
    }
}
