/*
 * Copies each frame of a float animator into the vertical translation of the view held in a shared
 * ref.
 */
package com.lorbefen.android.ui.customerdetail

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * AnimatorUpdateListener that handles the vertical translation animation
 */
internal class DialogTranslationYUpdater(private val dialog: Ref.ObjectRef<View>) : 
    ValueAnimator.AnimatorUpdateListener {
    
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast needs a Float-valued animator, such as one from ValueAnimator.ofFloat.
        val translationY = animation.animatedValue as Float
        dialog.element.translationY = translationY
    }
}
