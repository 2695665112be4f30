package com.lorbefen.android.utils

/**
 * An EventPopup.PopupCallback for popups whose callers want no word of their state: both methods
 * do nothing unless overridden.
 */
interface PopupWindowCallback : EventPopup.PopupCallback {
    override fun onDismiss2() {}

    override fun onStateChanged(state: Boolean) {}
}
