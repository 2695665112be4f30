/*
 * Sets the held view to VISIBLE at once when makeVisible is called, with no animation.
 */
package com.lorbefen.android

import android.view.View
import com.github.florent37.kotlin.pleaseanimate.PleaseAnim

class MakeViewVisible(private val view: View) {
    fun makeVisible(animatorBuilder: PleaseAnim) {
        view.visibility = View.VISIBLE
    }
}
