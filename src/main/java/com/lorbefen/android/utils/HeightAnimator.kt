/*
 * Animates the activity's content view to each new height that HeightChangeDetector reports,
 * easing from the old height to the new one over 300 ms. One shared animator is cancelled and
 * replaced on each change, and it is cancelled on detach.
 */
package com.lorbefen.android.utils

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import com.lorbefen.android.resize.ContentViewHolder
import com.lorbefen.android.resize.HeightChange
import com.lorbefen.android.resize.HeightChangeDetector

object HeightAnimator {

    /**
     * Starts as an empty ObjectAnimator so that cancel() has something to act on before the first
     * change.
     */
    private var animator: ValueAnimator = ObjectAnimator()

    fun start(activity: Activity) {
        val source = ContentViewHolder.from(activity)

        HeightChangeDetector.listen(source) { animateHeight(source, it) }
        source.onDetach {
            animator.cancel()
            animator.removeAllUpdateListeners()
        }
    }

    // Resets the content view to its previous height, then animates it to the new one.
    private fun animateHeight(target: ContentViewHolder, newState: HeightChange) {
        target.contentView.run {
            // Snapping to oldHeight first makes the animation start from the prior size, for
            // example going from 1920 down to 1200.
            setViewHeight(this, newState.oldHeight)
            animator.cancel()
            animator = ObjectAnimator.ofInt(newState.oldHeight, newState.newHeight).apply {
                interpolator = androidx.interpolator.view.animation.FastOutSlowInInterpolator()
                duration = 300
                addUpdateListener { setViewHeight(this@run, it.animatedValue as Int) }
            }
            animator.start()
        }
    }

    private fun setViewHeight(view: View, height: Int) {
        val layoutParams = view.layoutParams.apply { this.height = height }
        view.layoutParams = layoutParams
    }
}
