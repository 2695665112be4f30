package com.lorbefen.android.ui.activity

import j.g.b.a.a.e.b

/**
 * Stateless singleton, so one shared instance can be passed wherever this action is expected.
 */
internal object ScaleResetAction : (b) -> Unit {
    override fun invoke(animation: b) {
        animation.g(1f)
    }
}
