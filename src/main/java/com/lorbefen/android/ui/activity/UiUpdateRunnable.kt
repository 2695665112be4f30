package com.lorbefen.android.ui.activity

class UiUpdateRunnable(private val uiRunnable : PaletteUiRunnable) : Runnable {
  override fun run() {

    val activity = uiRunnable.callback.transitionListener.activity
    // A null palette still goes to setPaletteColors and the adapter; only the status bar colour
    // needs a palette.
    activity.setPaletteColors(uiRunnable.palette)
    if (null != uiRunnable.palette) {
      activity.setStatusBarColor(uiRunnable.palette!!)
    }
    activity.getCheckoutSectionAdapter()?.updateColors(uiRunnable.palette)
    activity.setupOrdersListContainer()
    // setCustomer runs last, after the orders container is set up.
    activity.setCustomer(activity.getCustomer())

    }
}
