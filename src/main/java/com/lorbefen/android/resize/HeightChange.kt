package com.lorbefen.android.resize

/** The content view's height before and after the window's visible frame changed. */
data class HeightChange(val oldHeight: Int, val newHeight: Int)
