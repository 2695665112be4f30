package com.lorbefen.android.ui.activity

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Applies each animated Float frame to the referenced view's translationY. The view is fetched
 * from the Ref on each update.
 */
internal class TranslationYUpdateListener(private val dialogRef: Ref.ObjectRef<View>) :
    AnimatorUpdateListener {
    override fun onAnimationUpdate(va: ValueAnimator) {
        dialogRef.element.translationY = va.animatedValue as Float
    }

}
