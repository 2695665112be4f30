/*
 * Animation step for a PleaseAnim builder that fades the given view to full opacity when it is
 * invoked.
 */
package com.lorbefen.android.ui.activity

import android.view.View

class FadeInAction(private val view: View) : (com.github.florent37.kotlin.pleaseanimate.PleaseAnim) -> Unit {
    override fun invoke(builder: com.github.florent37.kotlin.pleaseanimate.PleaseAnim) {
        builder.animate(view).toBe{ alpha(1f) }
    }
}
