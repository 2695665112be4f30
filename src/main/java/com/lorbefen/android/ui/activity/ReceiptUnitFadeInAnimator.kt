package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptUnitFadeInAnimator {
    fun animate(animator: Expectations) {
        // Passes 1f to alpha and does nothing else.
        animator.alpha(1f)
    }
}
