/*
 * View callback that ignores its view; it is used to replace a click action with nothing.
 */
package com.lorbefen.android.ui.activity

import android.view.View

internal object NoOpViewAction : (View) -> Unit {
    override fun invoke(p1: View) {
        // No-op
    }
}
