package com.lorbefen.android.ui.activity

/**
 * Passes 1f to alpha, the same as EditShowAlphaOne.
 */
internal object EditShowAlphaTwo : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.alpha(1f)
    }
}
