package com.lorbefen.android.ui.activity

/**
 * Passes the fixed value 0f to g.
 */
internal object EditAlphaZero : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.g(0f)
    }
}
