package com.lorbefen.android.ui.activity

/**
 * Passes -100f to bottomOfItsParent, half the offset used by EditSlideUp200.
 */
internal object EditSlideUp100 : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.bottomOfItsParent(-100f)
    }
}
