/*
 * Expectations block that passes a fixed alpha of 1f, the same call ShowOpaque makes.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private val ShowOpaqueCard: Expectations.() -> Unit = { alpha(1f) }
