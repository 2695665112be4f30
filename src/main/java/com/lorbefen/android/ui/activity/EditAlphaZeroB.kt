package com.lorbefen.android.ui.activity

/**
 * Passes 0f to g, the same as EditAlphaZero.
 */
internal object EditAlphaZeroB : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.g(0f)
    }
}
