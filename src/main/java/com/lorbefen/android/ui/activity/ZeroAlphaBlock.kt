/*
 * Animation expectation that drops the receiver view's alpha to 0, the same target as
 * HideViewBlock.
 */
package com.lorbefen.android.ui.activity

internal object ZeroAlphaBlock {
    fun zeroAlpha(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.alpha(0f)
    }
}
