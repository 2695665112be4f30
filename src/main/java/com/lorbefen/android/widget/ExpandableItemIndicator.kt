package com.lorbefen.android.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * The chevron at the end of an expandable group row: it points down while the group is collapsed
 * and up while it is expanded, turning between the two when asked to animate.
 */
class ExpandableItemIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Color.GRAY
    }
    private val path = Path()
    private var expanded = false

    fun setExpandedState(isExpanded: Boolean, animate: Boolean) {
        if (expanded == isExpanded && animate) return
        expanded = isExpanded
        val angle = if (isExpanded) 180f else 0f
        animate().cancel()
        if (animate) animate().rotation(angle).setDuration(200).start() else rotation = angle
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        val cx = width / 2f
        val cy = height / 2f
        path.reset()
        path.moveTo(cx - size / 4, cy - size / 8)
        path.lineTo(cx, cy + size / 8)
        path.lineTo(cx + size / 4, cy - size / 8)
        canvas.drawPath(path, paint)
    }
}
