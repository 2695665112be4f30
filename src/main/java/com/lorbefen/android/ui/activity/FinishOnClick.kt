/*
 * Click handler that finishes the given NotificationActivity, whichever view was clicked.
 */
package com.lorbefen.android.ui.activity

import android.view.View

class FinishOnClick(private val activity: NotificationActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.finish()
    }
}
