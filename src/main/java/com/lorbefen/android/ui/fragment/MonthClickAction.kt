package com.lorbefen.android.ui.fragment

import android.view.View
import com.lorbefen.android.widget.ActionDialog

internal class MonthClickAction(
    val fragment: StatsFragment,
    val year: Int,
    val month: Int,
    val week: Int,
    val dialog: ActionDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Opening the month waits until the dialog has closed.
        dialog.dismiss(MonthSelectCallback(this))
    }
}
