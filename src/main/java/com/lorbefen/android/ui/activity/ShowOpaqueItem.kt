/*
 * Passes a fixed alpha of 1f, the same single call that ShowOpaqueCard's block makes.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private val ShowOpaqueItem: Expectations.() -> Unit = { alpha(1f) }
