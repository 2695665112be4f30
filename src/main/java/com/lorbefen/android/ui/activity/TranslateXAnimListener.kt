/*
 * On each animator frame, copies the animated Float into the shared view's translationX.
 */
package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

internal class TranslateXAnimListener(
    private val target: Ref.ObjectRef<View>
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Needs a float animator such as ValueAnimator.ofFloat; other value types throw
        // ClassCastException, and so does an empty ref.
        target.element!!.translationX = animator.animatedValue as Float
    }
}
