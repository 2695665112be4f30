/*
 * LinearLayoutManager whose smooth scrolls always finish with the target item aligned to the
 * list's start edge.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Protected, so only subclasses create it; LinearLayoutManager receives a null context.
 */
open class LinearLayoutManagerWithSmoothScroller protected constructor() :
    LinearLayoutManager(null) {
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        val smoothScroller: SmoothScroller = SmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private inner class SmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * Defers to the outer manager so the scroller knows which way to move toward the target.
         */
        override fun computeScrollVectorForPosition(position: Int): PointF? {
            return this@LinearLayoutManagerWithSmoothScroller.computeScrollVectorForPosition(position)
        }

        /**
         * Aligns the target's top with the list's top whichever way the scroll runs.
         */
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }


}
