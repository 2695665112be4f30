/*
 * A Serializable weekday entry with integer open and close intervals and a day-off flag. Jackson
 * names the plain fields, and Firebase names the flag.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName
import java.io.Serializable

@Keep
class Workhour : Serializable {
    @JsonProperty("key")
    var key: String = ""
    @JsonProperty("weekday")
    var weekday: Int = 0
    @JsonProperty("open_interval")
    var open_interval: Int = 0
    @JsonProperty("close_interval")
    var close_interval: Int = 0
    @get:PropertyName("is_day_off")
    @set:PropertyName("is_day_off")
    var is_day_off = false
}
