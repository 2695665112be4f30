/*
 * An Expectations block that calls N and then p, each with 10, with the start and end both
 * included.
 */
package com.lorbefen.android.ui.fragment

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiverConfigLambda : (Expectations) -> Unit {
    override fun invoke(receiver: Expectations) {
        receiver.N(10, includeStart = true, includeEnd = true)
        receiver.p(10, includeStart = true, includeEnd = true)
    }
}
