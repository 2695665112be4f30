package com.lorbefen.android

import android.view.View
import j.g.b.a.a.b

class ShowViewAnimator(private val view: View) {
    /**
     * Binds the stored view first, then hands FullAlphaConfig to the chained call.
     */
    fun applyShowAnimation(animatorBuilder: b) {
        animatorBuilder
                .i(view)
                .r(FullAlphaConfig::applyFullAlpha)
    }
}
