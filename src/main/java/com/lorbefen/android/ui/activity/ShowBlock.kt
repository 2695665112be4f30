/*
 * Animation expectation that brings the receiver view to full opacity, alpha 1.
 */
package com.lorbefen.android.ui.activity

internal object ShowBlock {
    fun showAlpha(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.alpha(1f)
    }
}
