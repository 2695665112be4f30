package com.lorbefen.android.ui.customerdetail

import android.view.View
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.ViewDirectionListener

/**
 * Direction listener that ignores every event
 */
class NoOpDirectionListener : ViewDirectionListener {
    /**
     * Swipes in any direction are accepted and dropped, so the view does nothing on swipe.
     */
    override fun onSwipe(view: View, direction: SwipeDirection) {
        // No operation
    }
}
