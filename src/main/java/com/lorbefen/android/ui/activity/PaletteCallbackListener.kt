/*
 * Takes a generated palette, which may be null, and starts a new thread running PaletteUiRunnable
 * with it.
 */
package com.lorbefen.android.ui.activity

import androidx.palette.graphics.Palette

class PaletteCallbackListener(val transitionListener: PaletteTransitionListener) : Palette.PaletteAsyncListener {
  override fun onGenerated(palette: Palette?) {
    val runnable = PaletteUiRunnable(this, palette)
    Thread(runnable).start()
    }
}
