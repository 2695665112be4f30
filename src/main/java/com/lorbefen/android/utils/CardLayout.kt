package com.lorbefen.android.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/**
 * A white card with rounded corners that clips its children to its outline and casts a shadow.
 * Selecting it (isSelected = true, e.g. while the content under it is scrolled) lifts it higher.
 */
class CardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val radius: Float = 16f * resources.displayMetrics.density
    private val restElevation: Float = 2f * resources.displayMetrics.density
    private val raisedElevation: Float = 8f * resources.displayMetrics.density

    init {
        if (background == null) {
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = radius
            }
        }
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
        elevation = restElevation
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        elevation = if (selected) raisedElevation else restElevation
    }
}
