/*
 * Animation step for pleaseanimate that expects the target view back at its original position.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object AnimatorClearAction : (Expectations) -> Unit {
    override fun invoke(animation: Expectations) {
        animation.originalPosition()
    }
}
