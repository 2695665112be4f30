/*
 * Stores popup settings in internal fields through chained setters, each of which writes one field
 * and returns the same builder. SwipeDismissDialog is given this builder object itself, so every
 * setting has to be made before build or show is called. build and show are the two ways out, and
 * show builds with the constructor's context while passing its own argument only to the dialog's
 * show.
 */
package com.lorbefen.android.widget.popup

import android.content.Context
import android.view.View
import com.lorbefen.android.widget.SwipeDismissDialog
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener

/**
 * Builds a [SwipeDismissDialog] around a view: the point and size (or scale) it shrinks back into
 * when closed, the fling velocity that swipes it away (a part of the screen width per 10
 * milliseconds), RTL mirroring of the start point, whether a tap outside
 * closes it, and its cancel and swipe listeners.
 */
class PopupAnimator(private val context: Context) {
    /**
     * Stays null unless setView is called.
     */
    internal var view: View? = null
    internal var startX = 0f
    internal var startY = 0f
    internal var startWidth = 1f
    internal var startHeight = 1f
    /**
     * The default of 0.1 is a tenth of the screen width per 10 ms, so on a screen 1080 px wide a
     * fling of 108 px per 10 ms reaches it.
     */
    internal var flingVelocity = 0.1f
    internal var rtl = false
    internal var cancelable = true
    internal var cancelListener: ViewClickListener? = null
    internal var swipeListener: ViewDirectionListener? = null

    fun setView(view: View): PopupAnimator {
        this.view = view
        return this
    }

    fun setStartPosition(x: Float, y: Float, width: Float, height: Float): PopupAnimator {
        startX = x
        startY = y
        startWidth = width
        startHeight = height
        return this
    }

    fun setFlingVelocity(velocity: Float): PopupAnimator {
        flingVelocity = velocity
        return this
    }

    fun setRtl(rtl: Boolean): PopupAnimator {
        this.rtl = rtl
        return this
    }

    fun setOnCancelListener(listener: ViewClickListener): PopupAnimator {
        cancelListener = listener
        return this
    }

    fun setOnSwipeDismissListener(listener: ViewDirectionListener): PopupAnimator {
        swipeListener = listener
        return this
    }

    fun setCancelable(cancelable: Boolean): PopupAnimator {
        this.cancelable = cancelable
        return this
    }

    /**
     * Writes cancelable before building, so the argument overrides any earlier setCancelable call.
     */
    fun build(cancelable: Boolean): SwipeDismissDialog {
        this.cancelable = cancelable
        return SwipeDismissDialog(context, this)
    }

    /**
     * Builds the dialog and shows it in the window of [context].
     */
    fun show(context: Context): SwipeDismissDialog {
        return SwipeDismissDialog(this.context, this).show(context)
    }
}
