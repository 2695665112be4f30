package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

private object ReceiptUnitFadeInAnimator {
    fun animate(animator: b) {
        // Passes 1f to g and does nothing else.
        animator.g(1f)
    }
}
