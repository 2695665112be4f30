/*
 * Builds a RecyclerView that stops intercepting a drag when the drag runs mostly along an axis its
 * layout manager cannot scroll, so other views can take the gesture. A scroll listener keeps a
 * flag of whether the list is moving. On a down event the start point is stored, and if the list
 * is moving an up-copy of the event goes to the base class. On a move event the larger offset from
 * that start point picks which axis is checked.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class OrientationAwareRecyclerView : RecyclerView {
    private var lastX = 0f
    private var lastY = 0f
    private var scrolling = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                super.onScrollStateChanged(recyclerView, state)
                scrolling = state != RecyclerView.SCROLL_STATE_IDLE
            }
        })
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        LogUtils.log("OrientationAwareRecyclerView : e->${e.actionMasked} : ${e.action}")
        // Without a layout manager there is no axis to test, so the base behaviour is kept
        // unchanged.
        val r = layoutManager ?: return super.onInterceptTouchEvent(e)
        var allowScroll = true
        var diffX = 0f
        var diffY = 0f
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = e.x
                lastY = e.y
                // A touch that lands while the list is scrolling is passed on as an up event
                if (scrolling) {
                    val clone = MotionEvent.obtain(e)
                    clone.action = MotionEvent.ACTION_UP
                    return super.onInterceptTouchEvent(clone)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val currentX = e.x
                val currentY = e.y
                // Verifica em que eixo houve maior variação
                diffX = Math.abs(currentX - lastX)
                diffY = Math.abs(currentY - lastY)
                // Example: a move of 30 across and 5 down on a vertical list gives diffX 30 over
                // diffY 5, so canScrollHorizontally is asked; it returns false, and the drag is
                // not intercepted. Equal offsets fall to the horizontal check.
                allowScroll = if (diffY > diffX) {
                    r.canScrollVertically()
                } else {
                    r.canScrollHorizontally()
                }
                LogUtils.log("OrientationAwareRecyclerView : $diffX / $diffY -> allowScroll : $allowScroll :: vertical : ${r.canScrollVertically()} :: horizontal : ${r.canScrollHorizontally()} ")
            }
        }
        return if (!allowScroll) {
            false
        } else super.onInterceptTouchEvent(e)
    }
}
