/*
 * Stateless animation block that expects both the original position and the original scale, in
 * that order, unlike the position-only blocks.
 */
package com.lorbefen.android.ui.activity

internal object EditHideAndReset : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.originalPosition()
        animator.originalScale()
    }
}
