package com.lorbefen.android.ui.activity

import android.view.View
import com.lorbefen.android.widget.ViewClickListener

/**
 * No-op click listener for places that require a listener instance.
 */
class EmptyViewClickListener : ViewClickListener {
    override fun onClick(view: View) {
    }
}
