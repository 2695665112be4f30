package com.lorbefen.android.ui.activity

/**
 * Configures an animation by scaling to 0.9 on both axes through the Expectations builder it
 * receives, for use as a configuration lambda.
 */
internal object ScaleDownConfigurer : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    fun applyScale(builder: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        builder.scale(0.9f, 0.9f)
    }

    override fun invoke(p1: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        applyScale(p1)
    }
}
