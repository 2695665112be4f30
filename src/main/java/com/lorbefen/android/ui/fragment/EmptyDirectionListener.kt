/*
 * A ViewDirectionListener whose onSwipe ignores both the view and the swipe direction, so swipes
 * have no effect.
 */
package com.lorbefen.android.ui.fragment

import android.view.View
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.ViewDirectionListener

internal class EmptyDirectionListener : ViewDirectionListener {
    override fun onSwipe(view: View, direction: SwipeDirection) {}
}
