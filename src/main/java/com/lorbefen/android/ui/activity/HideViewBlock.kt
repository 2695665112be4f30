package com.lorbefen.android.ui.activity

internal object HideViewBlock {
    /**
     * Sets the receiver's value through g() to 0.
     */
    fun hideView(receiver: j.g.b.a.a.e.b) {
        receiver.g(0f)
    }
}
