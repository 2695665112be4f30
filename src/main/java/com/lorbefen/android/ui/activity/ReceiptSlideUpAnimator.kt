/*
 * Passes 1000f to translationY, the same value ReceiptSlideInAnimator uses.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptSlideUpAnimator {
    fun animate(animator: Expectations) {
        animator.translationY(1000f)
    }
}
