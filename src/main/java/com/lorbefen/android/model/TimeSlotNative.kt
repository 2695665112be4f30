/*
 * Holds a slot's begin and end values and an availability flag, which default to zero and false
 * when omitted.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class TimeSlotNative(
        @JsonProperty("begin_at")
        var begin_at: Double = 0.0,
        @JsonProperty("end_at")
        var end_at: Double = 0.0,
        @JsonProperty("available_slot")
        var available_slot: Boolean = false
) : FireModel()
