package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Stateless singleton; one shared instance serves all callers.
 */
internal object ScaleResetAction3 : (b) -> Unit {
    override fun invoke(animation: b) {
        animation.g(1f)
    }
}
