package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Horizontal counterpart of the vertical scale listener; reads the view from the shared ref on
 * each frame.
 */
class ScaleXUpdateListener(
    private val viewRef: Ref.ObjectRef<*>,
    private val firstRef: kotlin.g0.d.w,
    private val secondRef: kotlin.g0.d.w
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        (viewRef.element as View).scaleX = value
        (viewRef.element as View).pivotX = if (firstRef.h > secondRef.h) 0F else 1F
    }
}
