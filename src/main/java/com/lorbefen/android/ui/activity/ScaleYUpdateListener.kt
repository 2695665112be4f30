package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Copies each animated Float frame into the referenced view's scaleY and sets pivotY to 0.5f. The
 * animator must produce Float values, or the cast throws.
 */
internal class ScaleYUpdateListener(private val dialogRef: Ref.ObjectRef<View>) :
    AnimatorUpdateListener {
    override fun onAnimationUpdate(value: ValueAnimator) {
        dialogRef.element.scaleY = value.animatedValue as Float
        dialogRef.element.pivotY = .5f
    }
}
