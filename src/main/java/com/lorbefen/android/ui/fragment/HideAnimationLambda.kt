/*
 * An Expectations block that calls N with 6 and then p with 3, each excluding the start and
 * including the end.
 */
package com.lorbefen.android.ui.fragment

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object HideAnimationLambda : (Expectations) -> Unit {
    override fun invoke(receiver: Expectations) {
        receiver.N(6, includeStart = false, includeEnd = true)
        receiver.p(3, includeStart = false, includeEnd = true)
    }
}
