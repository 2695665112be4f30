/*
 * A Jackson-mapped summary of an alarm profile: its type, status, a value and that value's color
 * and text id. @Keep protects it from code shrinking.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class AlarmProfileThumb : FireModel() {
    @JsonProperty("profile_type")
    var profile_type: String? = null

    @JsonProperty("status")
    var status: String? = null

    @JsonProperty("value")
    var value: String = ""

    @JsonProperty("value_hexa_color")
    var value_hexa_color: String = ""

    @JsonProperty("value_txt_id")
    var value_txt_id: String = ""

}
