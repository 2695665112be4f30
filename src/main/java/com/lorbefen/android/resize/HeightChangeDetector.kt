package com.lorbefen.android.resize

import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Reports each change of the height that the content view can use, from its top on screen down
 * to the bottom of the window's visible frame (the keyboard's top while it is open).
 */
object HeightChangeDetector {

    fun listen(source: ContentViewHolder, onChange: (HeightChange) -> Unit) {
        var lastHeight = -1
        val frame = Rect()
        val location = IntArray(2)
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            source.decorView.getWindowVisibleDisplayFrame(frame)
            source.contentView.getLocationOnScreen(location)
            val height = frame.bottom - location[1]
            // The first layout only records the height; a change is reported from then on.
            if (lastHeight != -1 && height != lastHeight) {
                onChange(HeightChange(lastHeight, height))
            }
            lastHeight = height
        }
        source.decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        source.onDetach { source.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }
}
