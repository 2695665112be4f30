package com.lorbefen.android.ui.activity

import android.view.View

/**
 * A function value that takes a View and leaves it untouched.
 */
internal object NoOpViewHandler : (View) -> Unit {
    fun accept(view: View) {}

    override fun invoke(view: View) {
        accept(view)
    }
}
