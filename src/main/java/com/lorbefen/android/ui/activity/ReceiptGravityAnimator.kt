/*
 * Passes 80 to outOfScreen on the given expectations and does nothing else.
 */
package com.lorbefen.android.ui.activity

import com.github.florent37.kotlin.pleaseanimate.core.Expectations

private object ReceiptGravityAnimator {
    fun animate(animator: Expectations) {
        animator.outOfScreen(80)
    }
}
