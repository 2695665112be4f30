/*
 * Implements the popup callback with both the dismiss and state-change hooks left empty.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.EventPopup

class EmptyDialogCallback : EventPopup.PopupCallback {
    override fun onDismiss2() {
    }

    override fun onStateChanged(isPressed: Boolean) {
    }
}
