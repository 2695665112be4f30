package com.lorbefen.android.weekviewhorz

import java.util.Date

/**
 * Told which day of the [WeekCalendar] strip was picked, and its position in the strip.
 */
interface WeekCalendarListener {
    fun onDateSelected(date: Date, position: Int)
}
