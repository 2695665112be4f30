/*
 * Request body naming a salon, an employee and a channel type, plus an is_agree flag. Annotations
 * on both accessors fix the flag's Firebase name, and the flag defaults to false.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName
import java.io.Serializable

/**
 * salon_key
 * employee_key
 * channel_type
 * is_agree
 */
@Keep
class callUpdateEmployeeExternalAlarmReq : Serializable {
    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("employee_key")
    var employee_key: String = ""

    @JsonProperty("channel_type")
    var channel_type: String = ""

    @get:PropertyName("is_agree")
    @set:PropertyName("is_agree")
    var is_agree = false
}
