/*
 * One alarm setting for a salon: a notification request type, day intervals in local and UTC
 * terms, the linked request key and an on flag.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class EmpoyeeAlarm : FireModel() {
    @JsonProperty("salon_key")
    var salon_key = ""
    @JsonProperty("notification_request_type")
    var notification_request_type = ""
    @JsonProperty("created_at")
    var created_at: Double = 0.0
    @JsonProperty("updated_at")
    var updated_at: Double = 0.0
    @JsonProperty("local_day_interval")
    var local_day_interval :Int = 0
    @JsonProperty("utc_day_interval")
    var utc_day_interval :Int = 0
    @JsonProperty("employee_alarm_request_key")
    var employee_alarm_request_key = ""
    /**
     * PropertyName on both accessors pins the Firebase key to is_on; it defaults to false.
     */
    @get:PropertyName("is_on")
    @set:PropertyName("is_on")
    var is_on : Boolean = false

}
