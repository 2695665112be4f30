/*
 * Animation step for pleaseanimate that expects the target view to end fully transparent.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object AlphaZeroAction : (Expectations) -> Unit {
    override fun invoke(animation: Expectations) {
        animation.alpha(0f)
    }
}
