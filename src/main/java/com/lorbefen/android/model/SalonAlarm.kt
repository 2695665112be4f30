/*
 * Holds one scheduled alarm for a salon, with its day interval, per-target send channels, message,
 * author and on/off flag, and binds each field to a snake_case JSON key.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class SalonAlarm: FireModel() {
    @JsonProperty("salon_key")
    var salon_key = ""


    // 行う間隔を記録します
    @JsonProperty("day_interval")
    var day_interval: DayInterval = DayInterval()


    /**
     * Holds nested String-to-Boolean maps, and the default is not empty: it holds one false entry
     * under empty-string keys at both levels.
     */
    @JsonProperty("target_send_via")
    var target_send_via: Map<String, Map<String, Boolean>> = hashMapOf(
        "" to hashMapOf(
            "" to false,
        )
    )

    @JsonProperty("salon_alarm_request_key")
    var salon_alarm_request_key: String = ""

    @JsonProperty("activity_type")
    var activity_type: String? = null

    @JsonProperty("author_employee_key")
    var author_employee_key: String? = null

    @JsonProperty("message")
    var message: String? = null

    /**
     * Nullable, so a missing key leaves this null, which is distinct from false.
     */
    @get:PropertyName("is_on")
    @set:PropertyName("is_on")
    @JsonProperty("is_on")
    var is_on: Boolean? = null

    @JsonProperty("created_at")
    var created_at: Double = 0.0

    @JsonProperty("updated_at")
    var updated_at: Double = 0.0
}
