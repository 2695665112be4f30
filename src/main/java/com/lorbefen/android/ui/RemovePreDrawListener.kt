/*
 * Unregisters itself on the image view's first pre-draw and lets that draw proceed.
 */
package com.lorbefen.android.ui

import android.view.ViewTreeObserver
import android.widget.ImageView

class RemovePreDrawListener(private val view: ImageView): ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        view.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }
}
