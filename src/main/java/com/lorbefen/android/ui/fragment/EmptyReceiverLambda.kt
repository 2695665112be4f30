package com.lorbefen.android.ui.fragment

/**
 * Accepts the receiver and does nothing with it.
 */
private object EmptyReceiverLambda : (j.g.b.a.a.b) -> Unit {
    override fun invoke(receiver: j.g.b.a.a.b) {
    }
}
