/*
 * Two calendar kinds; Gson reads and writes each by its constant name.
 */
package com.lorbefen.android.model

import com.google.gson.annotations.SerializedName

enum class CalendarType {
    @SerializedName("DAY_CALENDAR")
    DAY_CALENDAR,

    @SerializedName("MONTH_CALENDAR")
    MONTH_CALENDAR
}
