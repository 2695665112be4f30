package com.lorbefen.android.ui.activity

/**
 * Passes -200f to k, the same value as ConfirmSlideUp200.
 */
internal object EditSlideUp200 : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.k(-200f)
    }
}
