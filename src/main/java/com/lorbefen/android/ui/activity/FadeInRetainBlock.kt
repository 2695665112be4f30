/*
 * Animation expectation that sets the target alpha to 1, the same target as FadeInBlock.
 */
package com.lorbefen.android.ui.activity

internal object FadeInRetainBlock {
    fun fadeInRetain(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.alpha(1f)
    }
}
