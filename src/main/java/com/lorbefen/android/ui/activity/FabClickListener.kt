/*
 * Forwards any click to CustomerSelectActivity.onActionClicked with the stored activity;
 * ToolbarClickListener triggers the same call.
 */
package com.lorbefen.android.ui.activity

import android.view.View

internal class FabClickListener(private val activity: CustomerSelectActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        CustomerSelectActivity.onActionClicked(this.activity)
    }

}
