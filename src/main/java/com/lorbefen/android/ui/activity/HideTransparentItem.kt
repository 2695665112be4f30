/*
 * Expectations block that passes a fixed alpha of 0f, the same call HideTransparent makes.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private val HideTransparentItem: Expectations.() -> Unit = { alpha(0f) }
