package com.lorbefen.android.ui.activity

import android.view.View
import com.lorbefen.android.widget.ViewClickListener

/**
 * Used where a click listener is required but clicks should do nothing.
 * No-op click listener for places that require a listener instance.
 */
class EmptyViewClickListener : ViewClickListener {
    override fun onClick(view: View) {
        // This listener does not handle click events
    }
}
