/*
 * Animation expectation block that fades its target to fully transparent.
 */
package com.lorbefen.android.utils

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

internal object FadeOutCallback : (Expectations) -> Unit {

    override fun invoke(it: Expectations){
        it.alpha(0.0f)
    }
}
