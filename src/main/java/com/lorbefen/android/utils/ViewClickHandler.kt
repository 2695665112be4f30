/*
 * Click callback that ignores the clicked view and dismisses the given Dismissible.
 */
package com.lorbefen.android.utils

import android.view.View

internal class ViewClickHandler(private val dismissible: Dismissible) :
        (View) -> Unit {
    override fun invoke(view: View) = onClick(view)

    private fun onClick(view: View) =
            dismissible.dismiss()
}
