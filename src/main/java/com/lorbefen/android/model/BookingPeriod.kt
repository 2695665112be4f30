/*
 * Holds a from and a to interval as integers, both 0 when their JSON keys are absent.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class BookingPeriod : FireModel() {
    @field:JsonProperty("from_interval")
    var from_interval: Int = 0

    @field:JsonProperty("to_interval")
    var to_interval: Int = 0
}
