/*
 * Scales the view to 0.94f on both axes, just below ReceiptPressScaleAnimator's 0.95f.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptPressScaleSmallAnimator {
    fun animate(animator: Expectations) {
        animator.scale(0.94f, 0.94f)
    }
}
