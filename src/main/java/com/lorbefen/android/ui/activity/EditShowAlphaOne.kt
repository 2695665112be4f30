package com.lorbefen.android.ui.activity

/**
 * Passes the fixed value 1f to alpha.
 */
internal object EditShowAlphaOne : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.alpha(1f)
    }
}
