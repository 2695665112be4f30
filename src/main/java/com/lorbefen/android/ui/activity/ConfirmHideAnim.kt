/*
 * Stateless animation block that does exactly what ConfirmHideAlt does: a single originalPosition
 * call.
 */
package com.lorbefen.android.ui.activity

internal object ConfirmHideAnim : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.originalPosition()
    }
}
