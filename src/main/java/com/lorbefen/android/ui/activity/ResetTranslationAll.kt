package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Passes 0f to translationY, translationX and translationZ, in that order.
 */
private val ResetTranslationAll: Expectations.() -> Unit = {
    translationY(0f)
    translationX(0f)
    translationZ(0f)
}
