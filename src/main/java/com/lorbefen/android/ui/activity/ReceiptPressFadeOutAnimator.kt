package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Passes 0f to alpha. It matches ReceiptFadeOutAnimator and ReceiptUnitFadeOutAnimator.
 */
private object ReceiptPressFadeOutAnimator {
    fun animate(animator: Expectations) {
        animator.alpha(0f)
    }
}
