/*
 * Stateless animation block with one originalPosition call, matching ConfirmHideAlt and
 * EditHideOnly.
 */
package com.lorbefen.android.ui.activity

internal object EditHideAlt : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.originalPosition()
    }
}
