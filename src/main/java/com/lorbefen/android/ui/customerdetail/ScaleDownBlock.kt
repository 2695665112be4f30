package com.lorbefen.android.ui.customerdetail

import j.g.b.a.a.e.b

/**
 * A single stateless object is shared by every caller.
 */
internal object ScaleDownBlock : (b) -> Unit {
    override fun invoke(builder: b) {
        builder.G(0.6f, 0.6f)
        builder.K(56f)
    }
}
