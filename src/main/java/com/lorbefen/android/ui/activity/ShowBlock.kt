package com.lorbefen.android.ui.activity

internal object ShowBlock {
    /**
     * Sets the receiver's value through g() to 1.
     */
    fun showAlpha(receiver: j.g.b.a.a.e.b) {
        receiver.g(1f)
    }
}
