package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptSlideInAnimator {
    fun animate(animator: Expectations) {
        // Passes 1000f to translationY, the same value ReceiptSlideUpAnimator uses.
        animator.translationY(1000f)
    }
}
