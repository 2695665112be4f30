package com.lorbefen.android.ui.activity

class SetAlphaOneAction : Function1<j.g.b.a.a.e.b, Unit> {

    override operator fun invoke(it: j.g.b.a.a.e.b) {
        // Alpha 1 makes the target fully opaque.
        it.g(1f)
    }

}
