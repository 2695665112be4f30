/*
 * Fades the target view out completely and scales it to 80 percent as one pleaseanimate
 * expectation, through a shared instance.
 */
package com.lorbefen.android

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * CheckoutDayActivity: the large title fades out and shrinks as the app bar collapses.
 */
class DetailTitleCollapseExpectation : Function1<Expectations, Unit> {

    override fun invoke(receiver: Expectations) {
        receiver.alpha(0.0f)
        receiver.scale(0.8f, 0.8f)
    }

    companion object {
        val instance = DetailTitleCollapseExpectation()
    }
}
