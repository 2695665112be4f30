package com.lorbefen.android.ui.fragment

import j.g.b.a.a.e.b

/**
 * Applies the same arguments to N and p as ReceiverConfigLambda.
 */
private object ShowAnimationLambda : (b) -> Unit {
    override fun invoke(receiver: b) {
        receiver.N(10, includeStart = true, includeEnd = true)
        receiver.p(10, includeStart = true, includeEnd = true)
    }
}
