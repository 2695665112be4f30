/*
 * Sets a fully transparent alpha of 0.0 on a PleaseAnim expectations builder.
 */
package com.lorbefen.android

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

object ZeroAlphaConfigThree {
    fun applyZeroAlpha(alphaAnimBuilder: Expectations) {
        alphaAnimBuilder.alpha(0.0f)
    }
}
