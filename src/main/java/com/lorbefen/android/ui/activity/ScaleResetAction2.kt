/*
 * Animation step for pleaseanimate that expects the target view fully opaque.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object ScaleResetAction2 : (Expectations) -> Unit {
    override fun invoke(animation: Expectations) {
        animation.alpha(1f)
    }
}
