/*
 * ViewClickListener whose onClick does nothing when a view is clicked.
 */
package com.lorbefen.android.ui.activity

import android.view.View

import com.lorbefen.android.widget.ViewClickListener

class NoOpClickListener : ViewClickListener {
    override fun onClick(view: View) {
    }
}
