package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Passes 0f to g. It matches ReceiptFadeOutAnimator and ReceiptUnitFadeOutAnimator.
 */
private object ReceiptPressFadeOutAnimator {
    fun animate(animator: b) {
        animator.g(0f)
    }
}
