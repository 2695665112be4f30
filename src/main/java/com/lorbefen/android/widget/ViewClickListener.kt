/*
 * Declared as a fun interface, so a lambda taking the View can be passed as this listener.
 */
package com.lorbefen.android.widget

import android.view.View

/**
 * Told that a [SwipeDismissDialog] was closed without a swipe (a tap outside it, or back).
 */
fun interface ViewClickListener {
    fun onClick(view: View)
}
