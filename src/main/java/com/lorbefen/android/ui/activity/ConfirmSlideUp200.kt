package com.lorbefen.android.ui.activity

/**
 * Stateless singleton; it always passes -200f to bottomOfItsParent, twice the offset used by EditSlideUp100.
 */
internal object ConfirmSlideUp200 : (com.github.florent37.kotlin.pleaseanimate.core.Expectations) -> Unit {
    override fun invoke(animator: com.github.florent37.kotlin.pleaseanimate.core.Expectations) {
        animator.bottomOfItsParent(-200f)
    }
}
