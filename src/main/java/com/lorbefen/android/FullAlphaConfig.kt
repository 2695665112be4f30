/*
 * Sets a fully opaque alpha of 1.0 on a PleaseAnim expectations builder.
 */
package com.lorbefen.android

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

object FullAlphaConfig {
    fun applyFullAlpha(alphaAnimBuilder: Expectations) {
        alphaAnimBuilder.alpha(1.0f)
    }
}
