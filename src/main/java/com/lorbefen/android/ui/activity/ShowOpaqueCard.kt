package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Same body as ShowOpaque and ShowOpaqueItem: g(1f) on b.
 */
private val ShowOpaqueCard: b.() -> Unit = { g(1f) }
