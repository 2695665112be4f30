package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Has the same body as ReceiptFadeInAnimator, so a change to one does not carry over to the other.
 */
private object ReceiptFadeInOnlyAnimator {
    fun animate(animator: b) {
        animator.g(1f)
    }
}
