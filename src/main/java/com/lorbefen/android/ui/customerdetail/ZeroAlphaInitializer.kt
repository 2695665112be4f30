package com.lorbefen.android.ui.customerdetail

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

/**
 * A single stateless object is shared by every caller.
 */
internal object ZeroAlphaInitializer : (Expectations) -> Unit {
    override fun invoke(builder: Expectations) {
        builder.alpha(0f)
    }
}
