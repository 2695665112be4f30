package com.lorbefen.android.ui.activity

/**
 * Behaves the same as ConfirmSetAlphaOne, passing 1f to g.
 */
internal object ConfirmShowAlt : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.g(1f)
    }
}
