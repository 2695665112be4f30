package com.lorbefen.android.monthview.model

import java.io.Serializable
import java.time.LocalDate

/**
 * A day cell of the month grid: its date and its [DayPosition] in the shown month.
 */
data class CalendarDay(val date: LocalDate, val position: DayPosition) : Serializable
