/*
 * Expectation block that returns the view to its original scale and position, undoing earlier
 * scale or move expectations.
 */
package com.lorbefen.android.ui.customerdetail

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object ResetAnimationBlock : (Expectations) -> Unit {
    override fun invoke(builder: Expectations) {
        builder.originalScale()
        builder.originalPosition()
    }
}
