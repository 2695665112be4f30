/*
 * Copies each frame of a float animator into the horizontal scale of the view held in a shared
 * ref.
 */
package com.lorbefen.android.ui.customerdetail

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * AnimatorUpdateListener that handles the horizontal scale animation
 */
internal class DialogScaleXUpdater(private val dialog: Ref.ObjectRef<View>) : 
    ValueAnimator.AnimatorUpdateListener {
    
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, as from ValueAnimator.ofFloat; otherwise this
        // cast throws.
        val scaleX = animation.animatedValue as Float
        dialog.element.scaleX = scaleX
        dialog.element.pivotX = 0.5f
    }
}
