package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

private object ReceiptExpandAnimator {
    fun animate(animator: b) {
        // Passes a single value, 170f, to K.
        animator.K(170f)
    }
}
