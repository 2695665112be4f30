package com.lorbefen.android.ui.customerdetail

import android.view.View
import com.lorbefen.android.widget.ViewClickListener

/**
 * View listener that ignores every event
 */
class NoOpViewListener : ViewClickListener {
    /**
     * The click is accepted and dropped, so the view does nothing on tap.
     */
    override fun onClick(view: View) {
        // No operation
    }
}
