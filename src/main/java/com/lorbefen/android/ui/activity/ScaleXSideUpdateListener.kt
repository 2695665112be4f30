/*
 * Animator update listener that copies each animated float into the referenced view's scaleX. It
 * pins the pivot to the left edge when the first ref is larger than the second, and to the right
 * edge otherwise.
 */
package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Horizontal counterpart of the vertical scale listener; reads the view from the shared ref on
 * each frame.
 */
class ScaleXSideUpdateListener(
    private val viewRef: Ref.ObjectRef<*>,
    private val firstRef: kotlin.jvm.internal.Ref.FloatRef,
    private val secondRef: kotlin.jvm.internal.Ref.FloatRef
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        (viewRef.element as View).scaleX = value
        (viewRef.element as View).pivotX = if (firstRef.element > secondRef.element) 0F else (viewRef.element as View).width.toFloat()
    }
}
