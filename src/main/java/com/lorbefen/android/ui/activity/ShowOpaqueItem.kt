package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Same body as ShowOpaque and ShowOpaqueCard: g(1f) on b.
 */
private val ShowOpaqueItem: b.() -> Unit = { g(1f) }
