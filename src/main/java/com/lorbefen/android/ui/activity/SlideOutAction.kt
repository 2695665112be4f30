/*
 * Animation step for pleaseanimate that expects the view's bottom aligned to its parent's bottom,
 * with a margin of -100.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object SlideOutAction : (Expectations) -> Unit {
    override fun invoke(animation: Expectations) {
        animation.bottomOfItsParent(-100f)
    }
}
