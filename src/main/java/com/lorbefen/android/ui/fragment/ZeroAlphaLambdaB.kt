package com.lorbefen.android.ui.fragment

import j.g.b.a.a.e.b

/**
 * Passes 0f to g and then calls k.
 */
private object ZeroAlphaLambdaB : (b) -> Unit {
    override fun invoke(receiver: b) {
        receiver.g(0f)
        receiver.k()
    }
}
