package com.lorbefen.android.ui.activity

internal object FadeInRetainBlock {
    /**
     * Same call as FadeInBlock: g() with 1.
     */
    fun fadeInRetain(receiver: j.g.b.a.a.e.b) {
        receiver.g(1f)
    }
}
