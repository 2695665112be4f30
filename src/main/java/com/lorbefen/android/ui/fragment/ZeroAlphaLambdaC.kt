package com.lorbefen.android.ui.fragment

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Passes 0f to alpha and then calls bottomOfItsParent, the same as ZeroAlphaLambdaB.
 */
private object ZeroAlphaLambdaC : (Expectations) -> Unit {
    override fun invoke(receiver: Expectations) {
        receiver.alpha(0f)
        receiver.bottomOfItsParent()
    }
}
