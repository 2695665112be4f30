/*
 * Animator listener that sets the view's horizontal scale from the animated value. It pivots on
 * the right edge when target x2 lies left of start x1, otherwise on the left edge.
 */
package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View

    class DialogScaleXListener(
        private val view: View,
        private val x2: Int,
        private val x1: Int
    ): ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate( animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            view.scaleX = value
            view.pivotX = if (x2 < x1) view.width.toFloat() else 0f
        }
    }
