package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Stateless singleton holding fixed argument values.
 */
internal object ScaleDownAction : (b) -> Unit {
    override fun invoke(animation: b) {
        animation.g(.4f)
        animation.G(1f, 1f)
    }
}
