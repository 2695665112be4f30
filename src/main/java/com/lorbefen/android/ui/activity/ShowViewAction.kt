package com.lorbefen.android.ui.activity

import android.view.View

/**
 * Shows the view at once; the builder argument is ignored.
 */
class ShowViewAction(private val view: View) : (j.g.b.a.a.b) -> Unit {
    override fun invoke(builder: j.g.b.a.a.b) {
        view.visibility = View.VISIBLE
    }
}
