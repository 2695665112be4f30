package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Passes 1f to g, the opposite value to ReceiptNestedFadeOutAnimator.
 */
private object ReceiptNestedFadeInAnimator {
    fun animate(animator: b) {
        animator.g(1f)
    }
}
