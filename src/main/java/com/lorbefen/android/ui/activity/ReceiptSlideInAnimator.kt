package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

private object ReceiptSlideInAnimator {
    fun animate(animator: b) {
        // Passes 1000f to y, the same value ReceiptSlideUpAnimator uses.
        animator.y(1000f)
    }
}
