package com.lorbefen.android.ui.activity

class UiUpdateRunnable(private val uiRunnable : PaletteUiRunnable) : Runnable {
  override fun run() {

    val activity = uiRunnable.callback.transitionListener.activity
    // A null palette is still stored and given to the adapter; only applyPalette (the colours)
    // needs a palette.
    activity.palette = uiRunnable.palette
    if (null != uiRunnable.palette) {
      activity.applyPalette(uiRunnable.palette!!)
    }
    activity.checkoutAdapter?.setPalette(uiRunnable.palette)
    activity.updateBackgroundGradient()
    // The customer UI is applied last, after the list backgrounds are set.
    activity.applyCustomerUi(activity.customer)

    }
}
