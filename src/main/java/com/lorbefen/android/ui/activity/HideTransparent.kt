package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Passes exactly 0f to g, the counterpart of ShowOpaque's 1f.
 */
private val HideTransparent: b.() -> Unit = { g(0f) }
