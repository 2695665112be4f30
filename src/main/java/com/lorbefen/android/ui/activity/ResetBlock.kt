package com.lorbefen.android.ui.activity

internal object ResetBlock {
    /**
     * Calls z() on the receiver.
     */
    fun resetAlpha(receiver: j.g.b.a.a.e.b) {
        receiver.z()
    }
}
