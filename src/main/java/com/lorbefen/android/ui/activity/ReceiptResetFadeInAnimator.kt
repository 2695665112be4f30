/*
 * Same two steps as ReceiptResetFadeAnimator: visible first, then alpha 1f.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptResetFadeInAnimator {
    fun animate(animator: Expectations) {
        animator.visible()
        animator.alpha(1f)
    }
}
