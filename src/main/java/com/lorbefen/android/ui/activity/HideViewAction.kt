/*
 * Step that sets the view to GONE at once and never uses the builder it receives.
 */
package com.lorbefen.android.ui.activity

import android.view.View

class HideViewAction(private val view: View) : (com.github.florent37.kotlin.pleaseanimate.PleaseAnim) -> Unit {
    override fun invoke(builder: com.github.florent37.kotlin.pleaseanimate.PleaseAnim) {
        view.visibility = View.GONE
    }
}
