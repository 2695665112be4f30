package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Passes 1f to g and does nothing else. ReceiptFadeInOnlyAnimator and ReceiptUnitFadeInAnimator do
 * the same.
 */
private object ReceiptFadeInAnimator {
    fun animate(animator: b) {
        animator.g(1f)
    }
}
