package com.lorbefen.android.ui.activity

class PaletteLoadUiRunnable(private val loadRunnable: PaletteLoadRunnable) : Runnable {
  override fun run() {
    val activity = loadRunnable.listener.activity
    // A null palette is still stored and given to the adapter; only applyPalette (the colours)
    // needs a palette.
    activity.palette = loadRunnable.palette
    if (null != loadRunnable.palette) {
      activity.applyPalette(loadRunnable.palette!!)
    }
    activity.checkoutAdapter?.setPalette(loadRunnable.palette)
    activity.updateBackgroundGradient()
    activity.applyCustomerUi(activity.customer)
    }
}
