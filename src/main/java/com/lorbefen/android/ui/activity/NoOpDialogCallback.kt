/*
 * Satisfies the popup callback contract with empty dismiss and state-change handlers, so nothing
 * happens.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.EventPopup

class NoOpDialogCallback : EventPopup.PopupCallback {
    override fun onDismiss2() {
    }

    override fun onStateChanged(isPressed: Boolean) {
    }
}
