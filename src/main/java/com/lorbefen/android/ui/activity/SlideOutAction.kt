package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Stateless singleton; holds no per-view state, so reuse is harmless.
 */
internal object SlideOutAction : (b) -> Unit {
    override fun invoke(animation: b) {
        animation.k(-100f)
    }
}
