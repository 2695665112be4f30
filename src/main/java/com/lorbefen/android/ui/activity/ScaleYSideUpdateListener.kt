/*
 * Animator update listener that copies each animated float into the referenced view's scaleY. It
 * pins the pivot to the top edge when the first ref is larger than the second, and to the bottom
 * edge otherwise.
 */
package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Scales the referenced view vertically each frame; the view is read from the shared ref on every
 * update, so reassigning it redirects later frames.
 */
class ScaleYSideUpdateListener(
    private val viewRef: Ref.ObjectRef<*>,
    private val firstRef: kotlin.jvm.internal.Ref.FloatRef,
    private val secondRef: kotlin.jvm.internal.Ref.FloatRef
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        (viewRef.element as View).scaleY = value
        (viewRef.element as View).pivotY = if (firstRef.element > secondRef.element) 0F else (viewRef.element as View).height.toFloat()
    }
}
