package com.lorbefen.android.ui.activity

import android.view.View

class FadeOutAction(private val view: View) : (j.g.b.a.a.b) -> Unit {
    override fun invoke(builder: j.g.b.a.a.b) {
        // Animates the view down to zero alpha with the builder's chained calls.
        builder.i(view).r {
            g(0f)
            q()
        }
    }
}
