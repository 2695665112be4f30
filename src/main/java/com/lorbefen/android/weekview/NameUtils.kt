package com.lorbefen.android.weekview

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import java.util.Calendar

/**
 * Day and text helpers of the calendar: today at midnight, and whether a text is written in Latin
 * letters only (it then keeps its letter spacing; other scripts get tightened and styled).
 */
object NameUtils {

    /**
     * Today at 00:00:00.000 in the default time zone.
     */
    @JvmStatic
    fun today(): Calendar {
        val today = Calendar.getInstance()
        today.set(Calendar.HOUR_OF_DAY, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MILLISECOND, 0)
        return today
    }

    /**
     * True when every character of the text is ASCII (Latin letters, digits, spaces, symbols).
     */
    @JvmStatic
    fun isAlphabetic(text: String?): Boolean {
        return text.orEmpty().all { it.code < 0x80 }
    }

    @JvmStatic
    fun keepsLetterSpacing(text: String?): Boolean = isAlphabetic(text)

    @JvmStatic
    fun hasDefaultSpacing(text: String?): Boolean = isAlphabetic(text)

    @JvmStatic
    fun shouldStyleText(text: String?): Boolean = !isAlphabetic(text)

    /**
     * A span that draws its characters in the given typeface.
     */
    class TypefaceSpan(private val family: String, private val typeface: Typeface) : MetricAffectingSpan() {
        override fun updateDrawState(ds: TextPaint) {
            apply(ds)
        }

        override fun updateMeasureState(paint: TextPaint) {
            apply(paint)
        }

        private fun apply(paint: Paint) {
            val oldStyle = paint.typeface?.style ?: 0
            val fake = oldStyle and typeface.style.inv()
            if (fake and Typeface.BOLD != 0) paint.isFakeBoldText = true
            if (fake and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
            paint.typeface = typeface
        }
    }
}
