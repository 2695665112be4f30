/*
 * Stores one employee's agreement to receive alarms on an external channel type within a salon.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class EmployeeExternalAlarmSetting: FireModel(){
    @JsonProperty("salon_key")
    var salon_key : String = ""
    @JsonProperty("employee_key")
    var employee_key : String = ""
    @JsonProperty("external_channel_type")
    var external_channel_type : String = ""
    /**
     * PropertyName on both accessors pins the Firebase key to is_agree_receive, so Firebase reads
     * and writes the same key as Jackson; it defaults to false.
     */
    @JsonProperty("is_agree_receive")
    @get:PropertyName("is_agree_receive")
    @set:PropertyName("is_agree_receive")
    var is_agree_receive : Boolean = false
    @JsonProperty("created_at")
    var created_at : Double = 0.0
    @JsonProperty("updated_at")
    var updated_at : Double = 0.0
}
