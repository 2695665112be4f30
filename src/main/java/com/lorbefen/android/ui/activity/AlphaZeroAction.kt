package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Stateless singleton holding a fixed zero argument.
 */
internal object AlphaZeroAction : (b) -> Unit {
    override fun invoke(animation: b) {
        animation.g(0f)
    }
}
