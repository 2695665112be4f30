/*
 * Gives pleaseanimate an expectation that fades the target view to fully transparent, shared
 * through one companion instance.
 */
package com.lorbefen.android

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * CheckoutDayActivity: the procedure revenue line fades out as the app bar collapses.
 */
class DetailSub1CollapseExpectation : Function1<Expectations, Unit> {

    override fun invoke(receiver: Expectations) {
        receiver.alpha(0.0f)
    }

    companion object {
        val instance = DetailSub1CollapseExpectation()
    }
}
