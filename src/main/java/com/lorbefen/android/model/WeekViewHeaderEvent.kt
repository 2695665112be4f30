/*
 * Pairs a Calendar with an event count. Built without arguments, it holds the current moment and
 * zero.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Calendar

@Keep
class WeekViewHeaderEvent (
    @JsonProperty("date")
    var date: Calendar = Calendar.getInstance(),

    @JsonProperty("numOfEvent")
    var numOfEvent: Int = 0
) : FireModel() {

}
