package com.lorbefen.android.ui.activity

/**
 * Sets y, w and x to 0f, in that order.
 */
internal object EditResetTransforms : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.y(0f)
        animator.w(0f)
        animator.x(0f)
    }
}
