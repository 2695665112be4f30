/*
 * Registers the held view on a PleaseAnim builder with the expectation that it ends fully opaque,
 * taken from FullAlphaConfig.
 */
package com.lorbefen.android

import android.view.View
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim

class ShowViewAnimator(private val view: View) {
    fun applyShowAnimation(animatorBuilder: PleaseAnim) {
        animatorBuilder
                .animate(view)
                .toBe(FullAlphaConfig::applyFullAlpha)
    }
}
