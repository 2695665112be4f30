package com.lorbefen.android.ui.activity

internal object RotateConfigurer : (j.g.b.a.a.e.b) -> Unit {
    fun applyRotation(builder: j.g.b.a.a.e.b) {
        builder.I(90f)
    }

    override fun invoke(p1: j.g.b.a.a.e.b) {
        applyRotation(p1)
    }
}
