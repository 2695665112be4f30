/*
 * No-op swipe listener: it accepts every swipe in any direction and does nothing, so the view's
 * swipe handling has no outcome.
 */
package com.lorbefen.android.ui.activity

import android.view.View
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.ViewDirectionListener

class EmptyDirectionListener2 : ViewDirectionListener {
    override fun onSwipe(view: View, direction: SwipeDirection) {}
}
