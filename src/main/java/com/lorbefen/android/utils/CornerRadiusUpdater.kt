/*
 * Animator update listener that copies each animated Float value into a GradientDrawable's corner
 * radius, so the animator must produce Floats.
 */
package com.lorbefen.android.utils

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

internal class CornerRadiusUpdater(private val drawable: GradientDrawable):ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator){
        drawable.cornerRadius = valueAnimator.animatedValue as Float
    }
}
