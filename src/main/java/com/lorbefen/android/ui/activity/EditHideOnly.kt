package com.lorbefen.android.ui.activity

/**
 * Calls only z, without the A that EditHideAndReset adds.
 */
internal object EditHideOnly : (j.g.b.a.a.e.b) -> Unit {
    override fun invoke(animator: j.g.b.a.a.e.b) {
        animator.z()
    }
}
