package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

private object ReceiptSlideUpAnimator {
    fun animate(animator: b) {
        // Has the same body as ReceiptSlideInAnimator.
        animator.y(1000f)
    }
}
