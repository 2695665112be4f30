package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.LogUtils

internal class KeyboardVisibilityListener(private val activity: CustomerSelectActivity) : o.a.a.a.b {

    /**
     * Both branches log the state; only a hidden keyboard notifies the activity.
     */
    override fun a(isShown: Boolean) {
        if (isShown) {
            LogUtils.log("KeyboardVisibilityEvent : isShown : $isShown")
        } else {
            LogUtils.log("KeyboardVisibilityEvent : isShown : $isShown")

            CustomerSelectActivity.onKeyboardHidden(this.activity)
        }
    }

}
