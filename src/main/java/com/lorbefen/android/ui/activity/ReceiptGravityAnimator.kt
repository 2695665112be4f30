package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

private object ReceiptGravityAnimator {
    fun animate(animator: b) {
        // Passes the integer 80 to B.
        animator.B(80)
    }
}
