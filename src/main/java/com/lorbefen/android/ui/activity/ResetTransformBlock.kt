/*
 * Animation expectation that clears the view's X, Y and Z translations to 0, putting it back at
 * its laid-out position.
 */
package com.lorbefen.android.ui.activity

internal object ResetTransformBlock {
    fun resetTransform(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.translationY(0f)
        receiver.translationX(0f)
        receiver.translationZ(0f)
    }
}
