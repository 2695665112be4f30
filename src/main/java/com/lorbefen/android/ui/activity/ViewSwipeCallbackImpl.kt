/*
 * Receives swipe events with their direction but takes no action on either the view or the
 * direction.
 */
package com.lorbefen.android.ui.activity

import android.view.View
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.ViewDirectionListener

class ViewSwipeCallbackImpl : ViewDirectionListener {
    override fun onSwipe(view: View, direction: SwipeDirection) {
    }
}
