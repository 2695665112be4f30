/*
 * Request model for an employee alarm: salon, employee, notification request type, local day
 * interval and a nullable on flag, all given as constructor parameters with defaults.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class EmpoyeeAlarmReq (

    @JsonProperty("salon_key") var salon_key: String = "",
    @JsonProperty("employee_key") var employee_key: String = "",
    @JsonProperty("notification_request_type") var notification_request_type: String = "",
    @JsonProperty("local_day_interval") var local_day_interval: Int = 0,
    @get:PropertyName("is_on") @set:PropertyName("is_on") var is_on : Boolean? = null

    ):FireModel()
