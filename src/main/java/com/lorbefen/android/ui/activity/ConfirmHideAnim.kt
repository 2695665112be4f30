package com.lorbefen.android.ui.activity

/**
 * Stateless singleton; it only calls z on the given animator and changes nothing else.
 */
internal object ConfirmHideAnim : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.z()
    }
}
