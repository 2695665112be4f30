package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Stateless singleton; shared instance holds no per-view state.
 */
internal object SlideOutAction200 : (b) -> Unit {
    override fun invoke(animation: b) {
        animation.k(-200f)
    }
}
