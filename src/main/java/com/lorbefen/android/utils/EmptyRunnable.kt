/*
 * A shared Runnable whose run does nothing, for no-op callbacks.
 */
package com.lorbefen.android.utils

internal object EmptyRunnable : Runnable {
    override fun run() {
    }

}
