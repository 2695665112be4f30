package com.lorbefen.android.utils

/**
 * Told when a popup has finished closing, so the caller can go on with what the tap asked for.
 */
interface DialogCallback {
    fun onDismissDialog()
}
