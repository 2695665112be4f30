package com.lorbefen.android.ui.activity

/**
 * Passes 0f to alpha, the same as EditAlphaZero.
 */
internal object EditAlphaZeroB : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.alpha(0f)
    }
}
