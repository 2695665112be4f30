package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * Passes exactly 1f to alpha; the value is fixed, never computed.
 */
private val ShowOpaque: Expectations.() -> Unit = { alpha(1f) }
