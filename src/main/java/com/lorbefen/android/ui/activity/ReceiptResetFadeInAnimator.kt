package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Has the same steps in the same order as ReceiptResetFadeAnimator: L first, then g with 1f.
 */
private object ReceiptResetFadeInAnimator {
    fun animate(animator: b) {
        animator.L()
        animator.g(1f)
    }
}
