package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Scales the referenced view vertically each frame; the view is read from the shared ref on every
 * update, so reassigning it redirects later frames.
 */
class ScaleYUpdateListener(
    private val viewRef: Ref.ObjectRef<*>,
    private val firstRef: kotlin.g0.d.w,
    private val secondRef: kotlin.g0.d.w
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        (viewRef.element as View).scaleY = value
        (viewRef.element as View).pivotY = if (firstRef.h > secondRef.h) 0F else 1F
    }
}
