package com.lorbefen.android.ui.activity

import android.view.View

/**
 * Animates the view back to full alpha; the counterpart of FadeOutAction.
 */
class FadeInAction(private val view: View) : (j.g.b.a.a.b) -> Unit {
    override fun invoke(builder: j.g.b.a.a.b) {
        builder.i(view).r { g(1f) }
    }
}
