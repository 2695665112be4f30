package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

private object ReceiptUnitFadeOutAnimator {
    fun animate(animator: b) {
        // Passes 0f to g and does nothing else.
        animator.g(0f)
    }
}
