/*
 * Defaults describe a working day that has no slots yet: is_day_off is false and the slot list is
 * empty.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

/**
 * One day of bookable time slots from getDayTimetables.
 */
@Keep
class DayTimetable {
    var is_day_off: Boolean = false
    var timeslots: ArrayList<TimeSlotNative> = ArrayList()
}
