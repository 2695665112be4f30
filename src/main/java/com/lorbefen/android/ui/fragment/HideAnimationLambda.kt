package com.lorbefen.android.ui.fragment

import j.g.b.a.a.e.b

/**
 * Passes 6 to N and 3 to p, with the start excluded and the end included.
 */
private object HideAnimationLambda : (b) -> Unit {
    override fun invoke(receiver: b) {
        receiver.N(6, includeStart = false, includeEnd = true)
        receiver.p(3, includeStart = false, includeEnd = true)
    }
}
