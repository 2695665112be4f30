package com.lorbefen.android.ui.fragment

/**
 * Accepts the argument and does nothing with it.
 */
private object EmptyArgLambda : (j.g.b.a.a.b) -> Unit {
    override fun invoke(argument: j.g.b.a.a.b) {
    }
}
