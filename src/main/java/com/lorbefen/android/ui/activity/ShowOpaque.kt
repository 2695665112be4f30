package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Passes exactly 1f to g; the value is fixed, never computed.
 */
private val ShowOpaque: b.() -> Unit = { g(1f) }
