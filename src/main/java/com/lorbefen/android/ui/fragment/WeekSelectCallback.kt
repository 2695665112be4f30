/*
 * When the dialog is dismissed, builds the selected week's duration and starting day, then
 * launches the sale list activity with them.
 */
package com.lorbefen.android.ui.fragment

import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutDurationViewModel
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.SaleListActivityArgs
import com.lorbefen.android.widget.SwipeDismissDialog
import org.joda.time.DateTime

internal class WeekSelectCallback(private val click: WeekClickAction) : SwipeDismissDialog.BooleanCallback {
    /**
     * Year and month come from the fragment rather than from the click, and the success flag is
     * ignored.
     */
    override fun onResult(success: Boolean) {
        val checkoutDuration = CheckoutDurationViewModel()
        checkoutDuration.selected_key = click.fragment.selectedKey
        // The week's start and end timestamps come from DateFormatter2; the result is cast to a
        // pair of doubles.
        checkoutDuration.startEndTimeStampPair = DateFormatter2().getWeekRange(
            click.fragment.year.toInt(),
            click.fragment.month.toInt(),
            click.week,
            true
        ) as Pair<Double, Double>
        checkoutDuration.yearMonthWeek = Triple(
            click.fragment.year.toInt(),
            click.fragment.month.toInt(),
            click.week
        )
        checkoutDuration.employee = click.fragment.employee

        val checkoutDay = CheckoutDayModel()
        checkoutDay.year = click.fragment.year
        checkoutDay.month = click.fragment.month

        var day = DateFormatter2().getStartDateOfWeek(click.fragment.year.toInt(), click.fragment.month.toInt(), click.week)
        if (day <= 0) {
            // The week starts in the previous month; count back from the first of the month
            val date = DateTime().withDate(click.fragment.year.toInt(), click.fragment.month.toInt(), 1).withTimeAtStartOfDay()
            // This computes minusDays(1 - day). Day 0 steps back one day to the last day of the
            // previous month, and day -2 steps back three days. Joda rolls the month over, and
            // from January it rolls the year back as well.
            val startDate = date.minusDays((day - 1) * -1)
            day = startDate.dayOfMonth
            checkoutDay.year = startDate.year.toString()
            checkoutDay.month = startDate.monthOfYear.toString()
        }

        checkoutDay.day = day.toString()

        // If the fragment is detached and activity is null, nothing is launched.
        val activity = click.fragment.activity
        activity?.let {
            SaleListActivityArgs(checkoutDay, checkoutDuration)
                .launch(it)
        }
    }
}
