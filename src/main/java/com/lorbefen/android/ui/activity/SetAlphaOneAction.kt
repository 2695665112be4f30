/*
 * Animation expectation that makes the target fully opaque by setting alpha to 1.
 */
package com.lorbefen.android.ui.activity

class SetAlphaOneAction : Function1<com.github.florent37.kotlin.pleaseanimate.core.Expectations, Unit> {

    override operator fun invoke(it: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        it.alpha(1f)
    }

}
