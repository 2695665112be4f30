package com.lorbefen.android.utils

/**
 * Something on screen that a click can dismiss.
 */
interface Dismissible {
    fun dismiss()
}
