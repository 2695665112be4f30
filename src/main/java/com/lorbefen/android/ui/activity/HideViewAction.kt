package com.lorbefen.android.ui.activity

import android.view.View

/**
 * Hides the view at once; the builder argument is ignored and nothing is animated.
 */
class HideViewAction(private val view: View) : (j.g.b.a.a.b) -> Unit {
    override fun invoke(builder: j.g.b.a.a.b) {
        view.visibility = View.GONE
    }
}
