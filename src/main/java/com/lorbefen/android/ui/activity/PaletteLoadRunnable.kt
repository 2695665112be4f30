/*
 * Runs on a background thread and only posts PaletteLoadUiRunnable to the activity's UI thread.
 */
package com.lorbefen.android.ui.activity

import androidx.palette.graphics.Palette

class PaletteLoadRunnable(val listener: PaletteLoadListener, val palette: Palette?) : Runnable {
  override fun run() {

    listener.activity.runOnUiThread(PaletteLoadUiRunnable(this))
    }
}
