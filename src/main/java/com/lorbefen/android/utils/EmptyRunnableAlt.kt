/*
 * Another shared Runnable whose run does nothing, for no-op callbacks.
 */
package com.lorbefen.android.utils

internal object EmptyRunnableAlt : Runnable {
    override fun run() {
    }
}
