package com.lorbefen.android.ui.activity

import android.view.View
import com.lorbefen.android.widget.SwipeDirection
import com.lorbefen.android.widget.ViewDirectionListener

/**
 * Swipe listener that ignores the view and direction of every swipe.
 */
class ViewSwipeCallbackImpl : ViewDirectionListener {
    override fun onViewSwipe(view: View, direction: SwipeDirection) {
    }
}
