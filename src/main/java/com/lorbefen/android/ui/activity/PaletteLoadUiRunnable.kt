package com.lorbefen.android.ui.activity

class PaletteLoadUiRunnable(private val loadRunnable: PaletteLoadRunnable) : Runnable {
  override fun run() {
    val activity = loadRunnable.listener.activity
    // A null palette still goes to setPaletteColors and the adapter; only the status bar colour
    // needs a palette.
    activity.setPaletteColors(loadRunnable.palette)
    if (null != loadRunnable.palette) {
      activity.setStatusBarColor(loadRunnable.palette!!)
    }
    activity.getCheckoutSectionAdapter()?.updateColors(loadRunnable.palette)
    activity.setupOrdersListContainer()
    activity.setCustomer(activity.getCustomer())
    }
}
