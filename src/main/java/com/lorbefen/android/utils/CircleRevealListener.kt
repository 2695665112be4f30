/*
 * Ends a reveal or hide animation: when hiding it makes the view invisible, then 50 ms later sets
 * the view's selected state to visible.
 */
package com.lorbefen.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.view.View

class CircleRevealListener(
    val visible:Boolean,
    val view:View):AnimatorListenerAdapter(){

    override fun onAnimationEnd(animation:Animator){
        super.onAnimationEnd(animation)
        if(!visible){
            view.visibility = View.INVISIBLE
        }
        Handler().postDelayed({view.isSelected = visible}, 50L)
    }
}
