package com.lorbefen.android.ui.activity

import android.view.View
import com.lorbefen.android.widget.ViewClickListener

/**
 * Used where a click listener is required but clicks should do nothing.
 */
class EmptyViewClickListener : ViewClickListener {
    override fun onClick(view: View) {
        // This listener does not handle click events
    }
}
