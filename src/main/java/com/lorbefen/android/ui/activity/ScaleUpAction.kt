/*
 * Animation step for pleaseanimate that expects the view fully opaque and enlarged to 1.2x.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object ScaleUpAction : (Expectations) -> Unit {
    override fun invoke(animation: Expectations) {
        animation.alpha(1f)
        animation.scale(1.2f, 1.2f)
    }
}
