package com.lorbefen.android.ui.activity

/**
 * Passes -100f to k, half the offset used by EditSlideUp200.
 */
internal object EditSlideUp100 : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.k(-100f)
    }
}
