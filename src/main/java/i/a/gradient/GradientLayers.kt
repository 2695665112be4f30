/*
 * Builds a single LayerDrawable from an array of Gradient objects once at construction, converting
 * each with toDrawable; the first array element becomes the bottom layer.
 */
package i.a.gradient

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

class GradientLayers(private val gradients: Array<Gradient>) {
    private val layerDrawable: LayerDrawable

    init {
        val drawables: List<Drawable> = this.gradients.map {
            it.toDrawable()
        }.toList()
        val array = drawables.toTypedArray()
        this.layerDrawable = LayerDrawable(array)
    }

    fun getLayerDrawable(): LayerDrawable {
        return layerDrawable
    }
}
