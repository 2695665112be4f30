package com.lorbefen.android.ui.activity

/**
 * Passes the fixed value 1f to g.
 */
internal object EditShowAlphaOne : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.g(1f)
    }
}
