/*
 * Of the three positions, only THIS_MONTH gets the white background in MonthAdapter.
 */
package com.lorbefen.android.monthview.model

/**
 * Where a day cell of a month grid lies: in the shown month, or in the leading/trailing days of
 * the neighbouring months.
 */
enum class DayPosition {
    IN_DATE, THIS_MONTH, OUT_DATE
}
