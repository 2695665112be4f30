/*
 * Forwards any click to CustomerSelectActivity.onBackClicked with the stored activity, ignoring
 * the clicked view.
 */
package com.lorbefen.android.ui.activity

import android.view.View

internal class BackClickListener(private val activity: CustomerSelectActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        CustomerSelectActivity.onBackClicked(this.activity)
    }

}
