package com.lorbefen.android.ui.activity

/**
 * Behaves the same as ConfirmHideAnim, calling only z.
 */
internal object ConfirmHideAlt : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.z()
    }
}
