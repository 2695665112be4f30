package com.lorbefen.android.ui.activity

import com.lorbefen.android.widget.SwipeDismissDialog.BooleanCallback
import com.lorbefen.android.utils.EventPopup

/**
 * Adapts checkout dialog confirmation callbacks to the shared
 * event popup dismissal callback contract.
 */
internal class DialogResultForwarder internal constructor(private  val   callback : EventPopup.PopupCallback) : BooleanCallback {

    /**
     * Forwards a positive confirmation as the shared popup dismissal event.
     */
    override fun onResult(input: Boolean) {
        // Only a true result is forwarded; a false result is dropped without calling the callback.
        if (input) {
            callback.onDismiss2()
        }
    }
}
