/*
 * Animation step for pleaseanimate that expects the view dimmed to 40% opacity at 1x scale.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object ScaleDownAction : (Expectations) -> Unit {
    override fun invoke(animation: Expectations) {
        animation.alpha(.4f)
        animation.scale(1f, 1f)
    }
}
