/*
 * Click listener that calls animateAlphaAndScale on the stored view, not the clicked one, with
 * 0.95f then 1f. These are the reverse of the values used when the popup opens.
 */
package com.lorbefen.android.ui.activity

import android.view.View
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.utils.ViewUtils

    class PopupPressListener(
        private val view: View
    ):ViewClickListener {
        override fun onClick(view: View) {
            ViewUtils.animateAlphaAndScale(this.view, 0.95f, 1f, true)
        }

    }
