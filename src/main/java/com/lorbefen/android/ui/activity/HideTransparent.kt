package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Passes exactly 0f to alpha, the counterpart of ShowOpaque's 1f.
 */
private val HideTransparent: Expectations.() -> Unit = { alpha(0f) }
