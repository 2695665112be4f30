/*
 * Animator listener that copies each animated float straight into the view's translationX, so the
 * animator's range is a pixel offset.
 */
package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View

    class DialogTranslationXListener(
        private val view: View
    ): ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate( animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            view.translationX = value
        }
    }
