package com.lorbefen.android.ui.activity

internal object HideAnimationBlock {
    /**
     * Calls z() then A() on the receiver, in that order.
     */
    fun resetAnimation(receiver: j.g.b.a.a.e.b) {
        receiver.z()
        receiver.A()
    }
}
