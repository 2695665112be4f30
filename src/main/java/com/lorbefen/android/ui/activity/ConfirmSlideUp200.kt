package com.lorbefen.android.ui.activity

/**
 * Stateless singleton; it always passes -200f to k, twice the offset used by EditSlideUp100.
 */
internal object ConfirmSlideUp200 : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.k(-200f)
    }
}
