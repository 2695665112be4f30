/*
 * Sets the given expectations to full opacity, alpha 1f, and nothing else.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptFadeInOnlyAnimator {
    fun animate(animator: Expectations) {
        animator.alpha(1f)
    }
}
