/*
 * Animator listener that sets the view's vertical scale from the animated value. It pivots on the
 * bottom edge when target y2 lies above start y1, otherwise on the top edge.
 */
package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View

    class DialogScaleYListener(
        private val view: View,
        private val y2: Int,
        private val y1:Int
    ): ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate( animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            view.scaleY = value
            view.pivotY = 0.5f
            view.pivotY = if (y2 < y1) view.height.toFloat() else 0f
        }
    }
