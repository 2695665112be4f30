/*
 * On each animator frame, copies the animated Float into the shared view's translationY.
 */
package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

internal class TranslateYAnimListener(
    private val target: Ref.ObjectRef<View>
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Needs a float animator; a null ref element or a non-Float animated value throws at this
        // line.
        target.element!!.translationY = animator.animatedValue as Float
    }
}
