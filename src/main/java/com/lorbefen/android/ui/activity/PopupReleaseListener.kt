/*
 * Swipe listener that ignores the direction and the swiped view. Like the press listener, it calls
 * animateAlphaAndScale on the stored view with 0.95f then 1f, undoing the shrink applied when the
 * popup opened.
 */
package com.lorbefen.android.ui.activity

import android.view.View
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.ViewDirectionListener
import com.lorbefen.android.utils.ViewUtils

class PopupReleaseListener(
    private val view: View
):ViewDirectionListener {
    override fun onSwipe(view: View, direction: SwipeDirection) {
       ViewUtils.animateAlphaAndScale(this.view, 0.95f, 1f, true)
    }
}
