/*
 * ViewDirectionListener that ignores every swipe: onSwipe receives the view and SwipeDirection and
 * does nothing with them.
 */
package com.lorbefen.android.ui.activity

import android.view.View

import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.ViewDirectionListener

class NoOpSwipeListener : ViewDirectionListener {

    override fun onSwipe(view: View, swipeDirection: SwipeDirection) {
    }
}
