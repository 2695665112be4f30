package com.lorbefen.android.ui.activity

internal object ResetAlphaBlock {
    /**
     * Sets g() to 0 before calling q(), so q() runs with that value already in place.
     */
    fun resetAlphaAndReset(receiver: j.g.b.a.a.e.b) {
        receiver.g(0f)
        receiver.q()
    }
}
