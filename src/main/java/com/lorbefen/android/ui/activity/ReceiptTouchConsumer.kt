/*
 * Answers every touch with the fixed consumed flag: true swallows all touches, false lets them
 * pass.
 */
package com.lorbefen.android.ui.activity

import android.view.MotionEvent
import android.view.View

private class ReceiptTouchConsumer(
    private val consumed: Boolean
) : View.OnTouchListener {
    override fun onTouch(
        view: View,
        motionEvent: MotionEvent
    ): Boolean = consumed
}
