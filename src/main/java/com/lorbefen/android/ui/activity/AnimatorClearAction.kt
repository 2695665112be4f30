package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Stateless singleton; makes one call with no arguments.
 */
internal object AnimatorClearAction : (b) -> Unit {
    override fun invoke(animation: b) {
        animation.z()
    }
}
