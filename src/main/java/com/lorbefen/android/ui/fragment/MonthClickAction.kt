/*
 * On click, registers a MonthSelectCallback as the dialog's dismiss listener, so the month opens
 * only when the dialog is dismissed.
 */
package com.lorbefen.android.ui.fragment

import android.view.View
import com.lorbefen.android.widget.SwipeDismissDialog

internal class MonthClickAction(
    val fragment: StatsFragment,
    val year: Int,
    val month: Int,
    val week: Int,
    val dialog: SwipeDismissDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.setOnDismissListener(MonthSelectCallback(this))
    }
}
