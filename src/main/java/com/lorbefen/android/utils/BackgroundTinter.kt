package com.lorbefen.android.utils

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tints a view's background drawable with one colour.
 */
class BackgroundTinter {
    fun tint(background: Drawable, color: Int) {
        DrawableCompat.setTint(background, color)
    }
}
