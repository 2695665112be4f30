package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Passes 0f to g, the opposite value to ReceiptNestedFadeInAnimator.
 */
private object ReceiptNestedFadeOutAnimator {
    fun animate(animator: b) {
        animator.g(0f)
    }
}
