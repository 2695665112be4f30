/*
 * On each animator frame, applies the animated float to the shared view's scaleY and keeps pivotY
 * fixed.
 */
package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

internal class ScaleYPivotBottomUpdater(
    private val target: Ref.ObjectRef<View>
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        target.element!!.scaleY = animator.animatedValue as Float
        // pivotY is measured in pixels from the view's top edge, so 1f places it one pixel below
        // the top.
        target.element!!.pivotY = 1f
    }
}
