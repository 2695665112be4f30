package com.lorbefen.android.ui.fragment

import android.view.View
import com.lorbefen.android.widget.ClickListener

/**
 * No-op listener where a ClickListener is required.
 */
internal class EmptyClickListener : ClickListener {
    override fun onClick(view: View) {}
}
