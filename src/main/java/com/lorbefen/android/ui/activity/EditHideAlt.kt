package com.lorbefen.android.ui.activity

/**
 * Behaves the same as EditHideOnly, calling only z.
 */
internal object EditHideAlt : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.z()
    }
}
