/*
 * Scales the view to 0.95f on both axes through the expectations.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptPressScaleAnimator {
    fun animate(animator: Expectations) {
        animator.scale(0.95f, 0.95f)
    }
}
