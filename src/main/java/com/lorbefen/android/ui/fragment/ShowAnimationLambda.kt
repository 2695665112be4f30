package com.lorbefen.android.ui.fragment

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Applies the same arguments to N and p as ReceiverConfigLambda.
 */
private object ShowAnimationLambda : (Expectations) -> Unit {
    override fun invoke(receiver: Expectations) {
        receiver.N(10, includeStart = true, includeEnd = true)
        receiver.p(10, includeStart = true, includeEnd = true)
    }
}
