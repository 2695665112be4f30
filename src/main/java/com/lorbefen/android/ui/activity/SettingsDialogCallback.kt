/*
 * When the popup is dismissed, it asks the activity to remove the handler's item. The position is
 * forwarded only when withPosition is true, and null is passed otherwise.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.EventPopup

class SettingsDialogCallback(
    private val handler: SettingsClickHandler
) : EventPopup.PopupCallback {

    // Callback to call off upon dismissal

    override fun onDismiss2() {

        if (handler.withPosition) {

            handler.activity.removeItemAndUpdate2(handler.item, handler.withPosition, handler.position)

        } else {

            handler.activity.removeItemAndUpdate2(handler.item, handler.withPosition, null)
        }

    }

    override fun onStateChanged(isPressed: Boolean) {}
}
