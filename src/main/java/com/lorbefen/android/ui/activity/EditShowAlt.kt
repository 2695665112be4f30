package com.lorbefen.android.ui.activity

/**
 * Passes the fixed value 1f to g, the same as EditShowAlphaOne.
 */
internal object EditShowAlt : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.g(1f)
    }
}
