/*
 * Animation preset that sets the builder's target alpha to 0.6, a partial dim.
 */
package com.lorbefen.android.utils

internal object DimHighAction : Function1<DimBuilder, Unit> {
    override operator fun invoke(p1: DimBuilder) {
        applyAlpha(p1)
    }

    private fun applyAlpha(p1: DimBuilder) {
        p1.apply {
            alpha(0.6f)
        }

    }
}
