/*
 * A ViewClickListener whose onClick ignores every click.
 */
package com.lorbefen.android.ui.fragment

import android.view.View
import com.lorbefen.android.widget.ViewClickListener

internal class EmptyClickListener : ViewClickListener {
    override fun onClick(view: View) {}
}
