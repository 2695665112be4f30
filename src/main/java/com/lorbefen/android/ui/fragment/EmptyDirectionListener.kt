package com.lorbefen.android.ui.fragment

import android.view.View
import com.lorbefen.android.widget.Direction
import com.lorbefen.android.widget.DirectionListener

/**
 * No-op listener where a DirectionListener is required.
 */
internal class EmptyDirectionListener : DirectionListener {
    override fun onDirection(view: View, direction: Direction) {}
}
