/*
 * Runs on its own thread and posts UiUpdateRunnable, which reads this palette, to the UI thread.
 */
package com.lorbefen.android.ui.activity

import androidx.palette.graphics.Palette

class PaletteUiRunnable(val callback: PaletteCallbackListener, val palette: Palette?) : Runnable {
  override fun run() {

    callback.transitionListener.activity.runOnUiThread(UiUpdateRunnable(this))
    }
}
