package com.lorbefen.android.ui.activity

class SetAlphaZeroAction : Function1<j.g.b.a.a.e.b, Unit> {

    override operator fun invoke(it: j.g.b.a.a.e.b) {
        // Alpha 0 hides the target.
        it.g(0f)
    }

}
