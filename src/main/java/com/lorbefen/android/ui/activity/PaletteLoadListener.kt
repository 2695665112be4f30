/*
 * Takes a generated palette, which may be null, and runs PaletteLoadRunnable with it on a new
 * thread.
 */
package com.lorbefen.android.ui.activity

import androidx.palette.graphics.Palette

class PaletteLoadListener(val activity: CustomerEventsActivity) : Palette.PaletteAsyncListener {
  override fun onGenerated(palette: Palette?) {
    val runnable = PaletteLoadRunnable(this, palette)
    Thread(runnable).start()
    }
}
