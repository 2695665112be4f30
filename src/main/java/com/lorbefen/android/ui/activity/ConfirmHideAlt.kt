/*
 * Stateless animation block; it only calls originalPosition on the given expectations, with no
 * alpha or offset change.
 */
package com.lorbefen.android.ui.activity

internal object ConfirmHideAlt : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.originalPosition()
    }
}
