/*
 * Copies each frame of a float animator into the vertical scale of the view held in a shared ref.
 */
package com.lorbefen.android.ui.customerdetail

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * AnimatorUpdateListener that handles the vertical scale animation
 */
internal class DialogScaleYUpdater(private val dialog: Ref.ObjectRef<View>) : 
    ValueAnimator.AnimatorUpdateListener {
    
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, as from ValueAnimator.ofFloat; otherwise this
        // cast throws.
        val scaleY = animation.animatedValue as Float
        dialog.element.scaleY = scaleY
        dialog.element.pivotY = 0.5f
    }
}
