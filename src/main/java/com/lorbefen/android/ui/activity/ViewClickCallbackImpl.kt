/*
 * Handles clicks by doing nothing; onClick ignores the view it gets.
 */
package com.lorbefen.android.ui.activity

import android.view.View
import com.lorbefen.android.widget.ViewClickListener

class ViewClickCallbackImpl : ViewClickListener {
    override fun onClick(view: View) {
    }
}
