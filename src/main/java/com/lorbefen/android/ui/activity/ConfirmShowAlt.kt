package com.lorbefen.android.ui.activity

/**
 * Behaves the same as ConfirmSetAlphaOne, passing 1f to alpha.
 */
internal object ConfirmShowAlt : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.alpha(1f)
    }
}
