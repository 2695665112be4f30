/*
 * A function object that accepts a View and does nothing with it.
 */
package com.lorbefen.android.ui.fragment

import android.view.View

private object NoOpViewLambda : (View) -> Unit {
    override fun invoke(view: View) {
    }
}
