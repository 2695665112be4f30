/*
 * Animation expectation used by IconAnimationBlock that sets the view's alpha to 1.
 */
package com.lorbefen.android.ui.activity

internal object ShowIconAlphaBlock {
    fun showIconAlpha(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.alpha(1f)
    }
}
