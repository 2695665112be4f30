package com.lorbefen.android

import android.view.View
import j.g.b.a.a.b

class MakeViewVisible(private val view: View) {
    /**
     * Sets visibility directly on the stored view, without using the builder.
     */
    fun makeVisible(animatorBuilder: b) {
        view.visibility = View.VISIBLE
    }
}
