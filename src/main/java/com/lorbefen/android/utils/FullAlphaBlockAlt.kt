package com.lorbefen.android.utils

import j.g.b.a.a.e.b

internal object FullAlphaBlockAlt : (b) -> Unit {

    override fun invoke(it:b){
        it.g(1.0f)
    }
}
