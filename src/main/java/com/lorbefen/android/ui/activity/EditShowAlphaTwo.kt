package com.lorbefen.android.ui.activity

/**
 * Passes 1f to g, the same as EditShowAlphaOne.
 */
internal object EditShowAlphaTwo : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.g(1f)
    }
}
