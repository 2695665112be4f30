package com.lorbefen.android

import j.g.b.a.a.e.b

/**
 * Passes 0.0f to the builder, exactly as the other ZeroAlphaConfig objects do.
 */
object ZeroAlphaConfigTwo {
    fun applyZeroAlpha(alphaAnimBuilder: b) {
        alphaAnimBuilder.g(0.0f)
    }
}
