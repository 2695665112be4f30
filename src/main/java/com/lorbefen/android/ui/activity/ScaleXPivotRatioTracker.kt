/*
 * On each animator frame, applies the animated float to the view's scaleX and sets pivotX from two
 * shared int refs.
 */
package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

internal class ScaleXPivotRatioTracker(
    private val target: Ref.ObjectRef<View>,
    private val numerator: Ref.IntRef,
    private val denominator: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The animator must produce Float values, and the ref must hold a view, or this line
        // throws.
        target.element!!.scaleX = animator.animatedValue as Float
        // Integer division happens before toFloat: 7 / 2 gives pivot 3.0f, and a zero denominator
        // throws ArithmeticException.
        target.element!!.pivotX = (numerator.element / denominator.element).toFloat()
    }
}
