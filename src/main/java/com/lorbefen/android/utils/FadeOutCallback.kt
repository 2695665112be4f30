package com.lorbefen.android.utils

import j.g.b.a.a.e.b

internal object FadeOutCallback : (b) -> Unit {

    override fun invoke(it:b){
        it.g(0.0f)
    }
}
