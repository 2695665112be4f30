package com.lorbefen.android.ui.activity

internal object ResetTransformBlock {
    /**
     * Zeroes three properties through y(), w() and x().
     */
    fun resetTransform(receiver: j.g.b.a.a.e.b) {
        receiver.y(0f)
        receiver.w(0f)
        receiver.x(0f)
    }
}
