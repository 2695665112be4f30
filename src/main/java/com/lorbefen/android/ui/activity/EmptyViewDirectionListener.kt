/*
 * Provides a ViewDirectionListener whose onSwipe does nothing, for places that need a listener but
 * should ignore swipes.
 */
package com.lorbefen.android.ui.activity

import android.view.View
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.ViewDirectionListener

class EmptyViewDirectionListener : ViewDirectionListener {
    override fun onSwipe(view: View, direction: SwipeDirection) {
        // This listener ignores direction events
    }
}
