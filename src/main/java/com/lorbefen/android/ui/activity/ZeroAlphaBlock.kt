package com.lorbefen.android.ui.activity

internal object ZeroAlphaBlock {
    /**
     * Sets the receiver's value through g() to 0.
     */
    fun zeroAlpha(receiver: j.g.b.a.a.e.b) {
        receiver.g(0f)
    }
}
