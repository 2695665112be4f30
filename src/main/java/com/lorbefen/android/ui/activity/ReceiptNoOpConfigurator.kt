package com.lorbefen.android.ui.activity

import j.g.b.a.a.b

private object ReceiptNoOpConfigurator {
    /**
     * Leaves the given b unchanged.
     */
    fun configure(config: b) = Unit
}
