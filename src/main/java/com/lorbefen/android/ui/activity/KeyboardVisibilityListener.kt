/*
 * Reacts to soft-keyboard visibility events: every change is logged, and only a hide also calls
 * CustomerSelectActivity.onKeyboardHidden with the stored activity.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.LogUtils
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

internal class KeyboardVisibilityListener(private val activity: CustomerSelectActivity) : KeyboardVisibilityEventListener {

    override fun onVisibilityChanged(isShown: Boolean) {
        if (isShown) {
            LogUtils.log("KeyboardVisibilityEvent : isShown : $isShown")
        } else {
            LogUtils.log("KeyboardVisibilityEvent : isShown : $isShown")

            CustomerSelectActivity.onKeyboardHidden(this.activity)
        }
    }

}
