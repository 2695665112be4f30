package com.lorbefen.android.ui.activity

/**
 * Configures an animation by passing 90f to rotated on the Expectations builder it receives, for
 * use as a configuration lambda.
 */
internal object RotateConfigurer : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    fun applyRotation(builder: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        builder.rotated(90f)
    }

    override fun invoke(p1: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        applyRotation(p1)
    }
}
