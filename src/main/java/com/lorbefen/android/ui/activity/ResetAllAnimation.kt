package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Calls z() before A() on the same b receiver, in that order.
 */
private val ResetAllAnimation: b.() -> Unit = {
    z()
    A()
}
