/*
 * Animation expectation that makes the target fully transparent by setting alpha to 0.
 */
package com.lorbefen.android.ui.activity

class SetAlphaZeroAction : Function1<com.github.florent37.kotlin.pleaseanimate.core.Expectations, Unit> {

    override operator fun invoke(it: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        it.alpha(0f)
    }

}
