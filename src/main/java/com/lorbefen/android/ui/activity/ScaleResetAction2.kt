package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Stateless singleton; safe to share across every caller that passes it.
 */
internal object ScaleResetAction2 : (b) -> Unit {
    override fun invoke(animation: b) {
        animation.g(1f)
    }
}
