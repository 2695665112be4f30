/*
 * A shared do-nothing Runnable for callers that require one.
 */
package com.lorbefen.android.ui

object EmptyRunnable: Runnable {
    override fun run() {
    }
}
