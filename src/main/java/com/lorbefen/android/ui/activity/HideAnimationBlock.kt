/*
 * Animation expectation that returns the view to its original position and scale, undoing earlier
 * moves or zooms.
 */
package com.lorbefen.android.ui.activity

internal object HideAnimationBlock {
    fun resetAnimation(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.originalPosition()
        receiver.originalScale()
    }
}
