package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Calls y, w and x with zero in that order on the same object.
 */
internal object TransformResetAction : (b) -> Unit {
    override fun invoke(animation: b) {
        animation.y(0f)
        animation.w(0f)
        animation.x(0f)
    }
}
