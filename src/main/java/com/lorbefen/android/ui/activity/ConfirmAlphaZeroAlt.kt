package com.lorbefen.android.ui.activity

/**
 * Behaves the same as ConfirmSetAlphaZero, passing 0f to alpha.
 */
internal object ConfirmAlphaZeroAlt : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.alpha(0f)
    }
}
