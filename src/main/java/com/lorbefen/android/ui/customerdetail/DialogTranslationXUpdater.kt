/*
 * Copies each frame of a float animator into the horizontal translation of the view held in a
 * shared ref.
 */
package com.lorbefen.android.ui.customerdetail

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * AnimatorUpdateListener that handles the horizontal translation animation
 */
internal class DialogTranslationXUpdater(private val dialog: Ref.ObjectRef<View>) : 
    ValueAnimator.AnimatorUpdateListener {
    
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast needs a Float-valued animator, such as one from ValueAnimator.ofFloat.
        val translationX = animation.animatedValue as Float
        dialog.element.translationX = translationX
    }
}
