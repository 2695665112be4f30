/*
 * Holds a selected key, an optional employee, a start and end timestamp pair that begins as (0.0,
 * 0.0), and an optional year, month and week triple of Ints.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class CheckoutDurationViewModel(

        @JsonProperty("selected_key")
        var selected_key : String = "",

        @JsonProperty("employee")
        var employee: Employee?  = null,

        @JsonProperty("startEndTimeStampPair")
        var startEndTimeStampPair : Pair<Double, Double> = Pair(0.0, 0.0),

        @JsonProperty("yearMonthWeek")
        var yearMonthWeek : Triple<Int, Int, Int>? = null,

        ) : FireModel() {


}
