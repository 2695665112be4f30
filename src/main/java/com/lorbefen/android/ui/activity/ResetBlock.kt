/*
 * Animation expectation that returns the receiver view to its original position.
 */
package com.lorbefen.android.ui.activity

internal object ResetBlock {
    fun resetAlpha(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.originalPosition()
    }
}
