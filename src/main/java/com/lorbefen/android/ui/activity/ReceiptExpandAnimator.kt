/*
 * Places the view 170f right of its parent through the given expectations.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptExpandAnimator {
    fun animate(animator: Expectations) {
        animator.rightOfItsParent(170f)
    }
}
