package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Passes 0f to y, w and x, in that order.
 */
private val ResetTranslationAll: b.() -> Unit = {
    y(0f)
    w(0f)
    x(0f)
}
