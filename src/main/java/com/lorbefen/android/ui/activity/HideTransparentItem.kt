package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Same body as HideTransparent: g(0f) on the b receiver.
 */
private val HideTransparentItem: b.() -> Unit = { g(0f) }
