package com.lorbefen.android.ui.activity

internal object SlideOutBlock {
    /**
     * Passes -100 to k() on the receiver.
     */
    fun slideOut(receiver: j.g.b.a.a.e.b) {
        receiver.k(-100f)
    }
}
