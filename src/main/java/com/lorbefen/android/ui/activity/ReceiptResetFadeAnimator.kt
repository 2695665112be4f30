package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * L is called before g, so the same b always gets L first and then g with 1f.
 */
private object ReceiptResetFadeAnimator {
    fun animate(animator: b) {
        animator.L()
        animator.g(1f)
    }
}
