package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Stateless singleton holding fixed argument values.
 */
internal object ScaleUpAction : (b) -> Unit {
    override fun invoke(animation: b) {
        animation.g(1f)
        animation.G(1.2f, 1.2f)
    }
}
