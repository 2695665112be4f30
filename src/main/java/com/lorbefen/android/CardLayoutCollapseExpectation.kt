/*
 * Describes a pleaseanimate expectation that scales the target view to 95 percent on both axes,
 * shared through one companion instance.
 */
package com.lorbefen.android

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * CheckoutDayActivity: the total card shrinks a little as the app bar collapses.
 */
class CardLayoutCollapseExpectation : Function1<Expectations, Unit> {

    override fun invoke(receiver: Expectations) {
        receiver.scale(0.95f, 0.95f)
    }

    companion object {
        val instance = CardLayoutCollapseExpectation()
    }
}
