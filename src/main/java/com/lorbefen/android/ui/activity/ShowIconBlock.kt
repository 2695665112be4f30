/*
 * Animation expectation that makes the receiver view fully opaque by setting alpha 1.
 */
package com.lorbefen.android.ui.activity

internal object ShowIconBlock {
    fun showIcon(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.alpha(1f)
    }
}
