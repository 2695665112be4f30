package com.lorbefen.android.ui.activity

/**
 * Behaves the same as ConfirmSetAlphaZero, passing 0f to g.
 */
internal object ConfirmAlphaZeroAlt : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.g(0f)
    }
}
