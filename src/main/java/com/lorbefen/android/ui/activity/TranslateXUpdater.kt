/*
 * On each animator frame, moves the view held in the shared ref horizontally to the animated
 * Float.
 */
package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

internal class TranslateXUpdater(
    private val target: Ref.ObjectRef<View>
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The ref is dereferenced on every frame, so it must hold a view for as long as the
        // animation runs.
        target.element!!.translationX = animator.animatedValue as Float
    }
}
