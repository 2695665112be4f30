/*
 * Declared as a fun interface, so a lambda taking the View and the SwipeDirection can serve as
 * this listener without an object expression.
 */
package com.lorbefen.android.widget

import android.view.View
import com.lorbefen.android.utils.SwipeDirection

/**
 * Told that a [SwipeDismissDialog] was swiped away, and in which direction.
 */
fun interface ViewDirectionListener {
    fun onSwipe(view: View, direction: SwipeDirection)
}
