/*
 * Brings the target view to full opacity as a pleaseanimate expectation, exposed as one shared
 * companion instance.
 */
package com.lorbefen.android

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * CheckoutDayActivity: the toolbar fades in as the app bar collapses.
 */
class ToolbarCollapseExpectation : Function1<Expectations, Unit> {

    override fun invoke(receiver: Expectations) {
        receiver.alpha(1.0f)
    }

    companion object {
        val instance = ToolbarCollapseExpectation()
    }
}
