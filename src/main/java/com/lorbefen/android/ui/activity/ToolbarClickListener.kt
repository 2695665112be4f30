/*
 * Forwards any click to CustomerSelectActivity.onActionClicked with the stored activity, the same
 * call FabClickListener makes.
 */
package com.lorbefen.android.ui.activity

import android.view.View

internal class ToolbarClickListener(private val activity: CustomerSelectActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        CustomerSelectActivity.onActionClicked(this.activity)
    }

}
