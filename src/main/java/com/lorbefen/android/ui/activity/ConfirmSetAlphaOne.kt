package com.lorbefen.android.ui.activity

/**
 * Stateless singleton used as an animation block; it always passes the fixed value 1f to alpha.
 */
internal object ConfirmSetAlphaOne : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.alpha(1f)
    }
}
