package com.lorbefen.android.utils

/**
 * Dim preset that sets the builder's alpha to 1, fully opaque.
 */
internal object DimFullAction : Function1<DimBuilder, Unit> {
    override operator fun invoke(p1: DimBuilder) {
        applyAlpha(p1)
    }

    private fun applyAlpha(p1: DimBuilder) {
        p1.apply {
            alpha(1f)
        }
    }
}

/** The animation builder that the dim presets set the alpha on. */
typealias DimBuilder = com.github.florent37.kotlin.pleaseanimate.core.Expectations
