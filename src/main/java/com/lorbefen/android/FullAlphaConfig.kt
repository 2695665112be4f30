package com.lorbefen.android

import j.g.b.a.a.e.b

/**
 * Passes 1.0f to the builder, the counterpart of the ZeroAlphaConfig objects.
 */
object FullAlphaConfig {
    fun applyFullAlpha(alphaAnimBuilder: b) {
        alphaAnimBuilder.g(1.0f)
    }
}
