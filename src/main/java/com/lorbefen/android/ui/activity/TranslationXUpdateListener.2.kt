package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Moves the view held in the shared ref horizontally; the animated value is an absolute offset,
 * not a delta.
 */
class TranslationXUpdateListener(
    private val viewRef: Ref.ObjectRef<*>
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        (viewRef.element as View).translationX = value
    }
}
