/*
 * Makes a rectangle drawable whose linear-gradient shader is rebuilt each time the drawable is
 * resized. The shader reads angle and colors at that moment, so a change to either applies on the
 * next resize.
 */
package i.a.gradient

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape

/**
 * A linear gradient through [colors], drawn at [angle] degrees (0 = left to right, 90 = bottom to
 * top) across the bounds of the drawable that toDrawable makes.
 */
class Gradient {
    var angle: Float = 0f
    var colors: IntArray = intArrayOf()

    fun toDrawable(): Drawable {
        val drawable = PaintDrawable()
        drawable.shape = RectShape()
        drawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                val rad = Math.toRadians(angle.toDouble())
                val dx = (Math.cos(rad) * width / 2).toFloat()
                val dy = (Math.sin(rad) * height / 2).toFloat()
                val cx = width / 2f
                val cy = height / 2f
                // The endpoints sit on opposite sides of the center, half the width and half the
                // height out along the angle. Because y grows downward, adding dy to the start
                // puts 90 degrees at bottom to top. For a 200x100 drawable at 0 degrees, the line
                // runs from (0,50) to (200,50). LinearGradient needs at least two colors here.
                return LinearGradient(cx - dx, cy + dy, cx + dx, cy - dy, colors, null, Shader.TileMode.CLAMP)
            }
        }
        return drawable
    }
}
