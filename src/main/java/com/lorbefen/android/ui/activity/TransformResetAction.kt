/*
 * Animation step for pleaseanimate that expects all three translations at 0, so the view sits back
 * at its laid-out position.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object TransformResetAction : (Expectations) -> Unit {
    override fun invoke(animation: Expectations) {
        animation.translationY(0f)
        animation.translationX(0f)
        animation.translationZ(0f)
    }
}
