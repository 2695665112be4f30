package com.lorbefen.android.ui.activity

/**
 * Passes 0.9 for both values to G on the builder it is given.
 */
internal object ScaleDownConfigurer : (j.g.b.a.a.e.b) -> Unit {
    fun applyScale(builder: j.g.b.a.a.e.b) {
        builder.G(0.9f, 0.9f)
    }

    override fun invoke(p1: j.g.b.a.a.e.b) {
        applyScale(p1)
    }
}
