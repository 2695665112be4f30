package com.lorbefen.android.ui.activity

/**
 * Passes -200f to bottomOfItsParent, the same value as ConfirmSlideUp200.
 */
internal object EditSlideUp200 : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.bottomOfItsParent(-200f)
    }
}
