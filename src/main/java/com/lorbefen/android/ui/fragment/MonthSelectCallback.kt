/*
 * When the dialog is dismissed, opens the month checkout screen for the clicked year, month and
 * week.
 */
package com.lorbefen.android.ui.fragment

import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.widget.SwipeDismissDialog

internal class MonthSelectCallback(private val click: MonthClickAction) : SwipeDismissDialog.BooleanCallback {
    /**
     * The success flag is ignored; the day is fixed to 1, so the model points at the first of the
     * month.
     */
    override fun onResult(success: Boolean) {
        val checkoutDay = CheckoutDayModel()
        checkoutDay.year = click.year.toString()
        checkoutDay.month = click.month.toString()
        checkoutDay.day = 1.toString()

        click.fragment.openMonthCheckoutActivity(
            click.year,
            click.month,
            click.week,
            checkoutDay
        )
    }
}
