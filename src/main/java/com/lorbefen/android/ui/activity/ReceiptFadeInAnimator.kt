package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Passes 1f to alpha and does nothing else. ReceiptFadeInOnlyAnimator and ReceiptUnitFadeInAnimator do
 * the same.
 */
private object ReceiptFadeInAnimator {
    fun animate(animator: Expectations) {
        animator.alpha(1f)
    }
}
