package com.lorbefen.android.ui.activity

internal object SlideOutBlock {
    /**
     * Passes -100 to bottomOfItsParent() on the receiver.
     */
    fun slideOut(receiver: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        receiver.bottomOfItsParent(-100f)
    }
}
