package com.lorbefen.android.ui.customerdetail

import j.g.b.a.a.e.b

/**
 * A single stateless object is shared by every caller.
 */
internal object HideAlphaBlock : (b) -> Unit {
    override fun invoke(builder: b) {
        builder.g(0f)
    }
}
