package com.lorbefen.android.ui.activity

/**
 * Stateless singleton used as an animation block; it always passes the fixed value 0f to g.
 */
internal object ConfirmSetAlphaZero : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.g(0f)
    }
}
