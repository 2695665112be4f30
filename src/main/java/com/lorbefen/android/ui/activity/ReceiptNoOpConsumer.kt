package com.lorbefen.android.ui.activity

import j.g.b.a.a.b

private object ReceiptNoOpConsumer {
    /**
     * Ignores its argument and returns Unit.
     */
    fun consume(it: b) = Unit
}
