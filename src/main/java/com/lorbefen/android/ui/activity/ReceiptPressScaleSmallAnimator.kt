package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

private object ReceiptPressScaleSmallAnimator {
    fun animate(animator: b) {
        // Like ReceiptPressScaleAnimator, but with 0.94f instead of 0.95f.
        animator.G(0.94f, 0.94f)
    }
}
