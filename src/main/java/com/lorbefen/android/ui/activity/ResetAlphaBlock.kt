/*
 * Animation expectation that makes the view fully transparent and also marks it invisible.
 */
package com.lorbefen.android.ui.activity

internal object ResetAlphaBlock {
    fun resetAlphaAndReset(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.alpha(0f)
        receiver.invisible()
    }
}
