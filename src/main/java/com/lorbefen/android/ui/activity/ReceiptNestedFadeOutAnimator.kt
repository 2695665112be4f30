package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Passes 0f to alpha, the opposite value to ReceiptNestedFadeInAnimator.
 */
private object ReceiptNestedFadeOutAnimator {
    fun animate(animator: Expectations) {
        animator.alpha(0f)
    }
}
