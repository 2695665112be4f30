/*
 * Holds begin and end values; since every parameter has a default, Kotlin also generates a
 * no-argument constructor.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Timeslot(
        @JsonProperty("begin_at")
        var begin_at: Double = 0.0,
        @JsonProperty("end_at")
        var end_at: Double = 0.0
) : FireModel()
