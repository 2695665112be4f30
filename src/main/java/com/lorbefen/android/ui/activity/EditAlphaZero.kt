package com.lorbefen.android.ui.activity

/**
 * Passes the fixed value 0f to alpha.
 */
internal object EditAlphaZero : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.alpha(0f)
    }
}
