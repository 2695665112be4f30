/*
 * Stateless animation block with a single originalPosition call; it sets neither scale nor alpha.
 */
package com.lorbefen.android.ui.activity

internal object EditHideOnly : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.originalPosition()
    }
}
