package com.lorbefen.android.ui.activity

/**
 * z is called before A; this order is kept for every use of this block.
 */
internal object EditHideAndReset : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.z()
        animator.A()
    }
}
