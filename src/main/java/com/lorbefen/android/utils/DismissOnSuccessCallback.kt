/*
 * Forwards a dismissal to the popup callback's onDismiss2 only when the swipe dialog reports true;
 * a false result is ignored.
 */
package com.lorbefen.android.utils

import com.lorbefen.android.widget.SwipeDismissDialog

class DismissOnSuccessCallback(private val callback: EventPopup.PopupCallback) : SwipeDismissDialog.BooleanCallback {
    override fun onResult(result: Boolean) {
        if (result)
            callback.onDismiss2()
    }
}
