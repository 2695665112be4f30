package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Passes the same value, 0.95f, for both arguments to G.
 */
private object ReceiptPressScaleAnimator {
    fun animate(animator: b) {
        animator.G(0.95f, 0.95f)
    }
}
