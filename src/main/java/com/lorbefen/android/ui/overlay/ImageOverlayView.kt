/*
 * Transparent ConstraintLayout overlay that inflates the view_image_overlay layout into itself
 * when constructed, taking the usual context, attribute set and default style arguments.
 */
package com.lorbefen.android.ui.overlay

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R
import com.lorbefen.android.model.ImageUrl

class ImageOverlayView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.view_image_overlay, this)
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setImage(img: Any) {
        img as? ImageUrl
    }

}
