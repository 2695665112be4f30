/*
 * Like SlideOutAction, but it aligns the view to its parent's bottom with a margin of -200.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object SlideOutAction200 : (Expectations) -> Unit {
    override fun invoke(animation: Expectations) {
        animation.bottomOfItsParent(-200f)
    }
}
