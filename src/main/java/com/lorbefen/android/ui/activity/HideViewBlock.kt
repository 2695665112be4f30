/*
 * Animation expectation that fades the receiver view to alpha 0, fully transparent.
 */
package com.lorbefen.android.ui.activity

internal object HideViewBlock {
    fun hideView(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.alpha(0f)
    }
}
