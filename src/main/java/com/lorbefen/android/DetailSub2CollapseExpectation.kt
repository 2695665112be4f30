/*
 * Makes the target view fully transparent as a pleaseanimate expectation; callers reuse the single
 * companion instance.
 */
package com.lorbefen.android

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * CheckoutDayActivity: the other sales line fades out as the app bar collapses.
 */
class DetailSub2CollapseExpectation : Function1<Expectations, Unit> {

    override fun invoke(receiver: Expectations) {
        receiver.alpha(0.0f)
    }

    companion object {
        val instance = DetailSub2CollapseExpectation()
    }
}
