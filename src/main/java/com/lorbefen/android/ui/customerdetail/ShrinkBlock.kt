/*
 * Expectation block that shrinks the view to 60% on both axes and places it 56 from its parent's
 * right edge.
 */
package com.lorbefen.android.ui.customerdetail

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object ShrinkBlock : (Expectations) -> Unit {
    override fun invoke(builder: Expectations) {
        builder.scale(0.6f, 0.6f)
        builder.rightOfItsParent(56f)
    }
}
