package com.lorbefen.android.ui.fragment

import j.g.b.a.a.e.b

/**
 * Applies the same arguments, 10 with both ends included, to N and p.
 */
private object ReceiverConfigLambda : (b) -> Unit {
    override fun invoke(receiver: b) {
        receiver.N(10, includeStart = true, includeEnd = true)
        receiver.p(10, includeStart = true, includeEnd = true)
    }
}
