/*
 * Builds a RelativeLayout that clips its own drawing and its children's to a rounded rectangle,
 * where each corner can be rounded or left square. Attributes read once at construction set the
 * radius and choose the rounded corners. onSizeChanged rebuilds the clip path from the view's
 * size, and both draw and dispatchDraw clip to that path. An optional debug mode draws edge
 * strokes on top.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.lorbefen.android.R
import com.lorbefen.android.ui.SalonMainActivity

class RoundedRelativeLayout(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {
    private val path: Path = Path()
    private lateinit var rectF: RectF
    private var radius: Float = 15f
    private var cornerTopLeft: Boolean = true
    private var cornerTopRight: Boolean = true
    private var cornerBottomRight: Boolean = true
    private var cornerBottomLeft: Boolean = true

    private var showDebug: Boolean = false


    init {

        val arr = context.obtainStyledAttributes(attrs, R.styleable.RoundedRelativeLayout)
        // The cornerRadius attribute is read as a float, cut to a whole number before
        // DimenUtils.dpToPx converts it, so 15.7 is handled as 15.
        radius = DimenUtils.dpToPx(arr.getFloat(R.styleable.RoundedRelativeLayout_cornerRadius, 15f).toInt(), context).toFloat()
        showDebug = arr.getBoolean(R.styleable.RoundedRelativeLayout_showDebug, false)
        cornerTopLeft = arr.getBoolean(R.styleable.RoundedRelativeLayout_cornerTopLeft, true)
        cornerTopRight = arr.getBoolean(R.styleable.RoundedRelativeLayout_cornerTopRight, true)
        cornerBottomRight = arr.getBoolean(R.styleable.RoundedRelativeLayout_cornerBottomRight, true)
        cornerBottomLeft = arr.getBoolean(R.styleable.RoundedRelativeLayout_cornerBottomLeft, true)

        // The typed array must be recycled once all attributes have been read.
        arr.recycle()
    }

    private fun updatePath() {
        path.reset()
        // Holds an x and y radius for each corner, in the order top-left, top-right, bottom-right,
        // bottom-left, as Path.addRoundRect expects. Corners that are turned off stay at 0 and are
        // drawn square.
        val radii = FloatArray(8)
        if (cornerTopLeft) {
            radii[0] = radius
            radii[1] = radius
        }
        if (cornerTopRight) {
            radii[2] = radius
            radii[3] = radius
        }
        if (cornerBottomRight) {
            radii[4] = radius
            radii[5] = radius
        }
        if (cornerBottomLeft) {
            radii[6] = radius
            radii[7] = radius
        }
        path.addRoundRect(rectF, radii, Path.Direction.CW)
        path.close()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn inside the same clip. Restoring to the saved count removes the clip
        // so it does not carry into later drawing.
        val count = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(count)
    }

    override fun draw(canvas: Canvas) {
        val count = canvas.save()
        canvas.clipPath(path)
        super.draw(canvas)
        // Light strokes go along the top and left edges and dark strokes along the right and
        // bottom edges. They are drawn while the clip is still set, so each 10-wide stroke centred
        // on an edge is partly cut off, and so are the rounded corners.
        if (SalonMainActivity.isExtremeAnimationOn(context) && showDebug) {
            var paint = Paint()
            paint.color = 0x50FFFFFF

            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 10f
            canvas.drawLine(0f, 0f, canvas.clipBounds.width().toFloat(), 0f, paint)
            canvas.drawLine(0f, 0f, 0f, canvas.clipBounds.height().toFloat(), paint)

            paint = Paint()
            paint.color = 0x30000000
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 10f
            canvas.drawLine(
                canvas.clipBounds.width().toFloat(),
                0f,
                canvas.clipBounds.width().toFloat(),
                canvas.clipBounds.height().toFloat(),
                paint
            )
            canvas.drawLine(
                0f,
                canvas.clipBounds.height().toFloat(),
                canvas.clipBounds.width().toFloat(),
                canvas.clipBounds.height().toFloat(),
                paint
            )
        }
        canvas.restoreToCount(count)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The rectangle starts at 0,0 and matches the new size, so the clip follows the view each
        // time it is resized.
        rectF = RectF(0f, 0f, w.toFloat(), h.toFloat())
        updatePath()
    }
}
