package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.EventPopup

/**
 * Popup callback that ignores all events.
 */
internal class EmptyDialogListener internal constructor():  EventPopup.PopupCallback{

    override fun onDismiss2() {}

    override fun onStateChanged(inputString: Boolean) {}
}
