/*
 * Animation step for a PleaseAnim builder that fades the given view to zero opacity and then marks
 * it invisible.
 */
package com.lorbefen.android.ui.activity

import android.view.View

class FadeOutAction(private val view: View) : (com.github.florent37.kotlin.pleaseanimate.PleaseAnim) -> Unit {
    override fun invoke(builder: com.github.florent37.kotlin.pleaseanimate.PleaseAnim) {
        builder.animate(view).toBe{
            alpha(0f)
            invisible()
        }
    }
}
