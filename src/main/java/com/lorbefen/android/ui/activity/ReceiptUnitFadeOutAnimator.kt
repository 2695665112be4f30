package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptUnitFadeOutAnimator {
    fun animate(animator: Expectations) {
        // Passes 0f to alpha and does nothing else.
        animator.alpha(0f)
    }
}
