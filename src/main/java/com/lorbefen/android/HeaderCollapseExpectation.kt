/*
 * Sets the target view's alpha to zero as a pleaseanimate expectation, exposed as one shared
 * companion instance.
 */
package com.lorbefen.android

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * CheckoutDayActivity: the header fades out as the app bar collapses.
 */
class HeaderCollapseExpectation : Function1<Expectations, Unit> {

    override fun invoke(receiver: Expectations) {
        receiver.alpha(0.0f)
    }

    companion object {
        val instance = HeaderCollapseExpectation()
    }
}
