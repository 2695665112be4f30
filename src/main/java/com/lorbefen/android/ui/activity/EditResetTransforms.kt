/*
 * Stateless animation block that expects zero translation on the Y, X and Z axes and sets no
 * alpha, scale or parent-relative offset.
 */
package com.lorbefen.android.ui.activity

internal object EditResetTransforms : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.translationY(0f)
        animator.translationX(0f)
        animator.translationZ(0f)
    }
}
