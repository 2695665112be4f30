/*
 * Log record whose Jackson-named fields start at empty strings or 0.0, so an empty instance exists
 * before deserialization fills it.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Log: FireModel() {
    @JsonProperty("author_customer_key")
    var author_customer_key: String? = null
    @JsonProperty("created_at")
    var created_at: Double = 0.0
    @JsonProperty("author_employee_key")
    var author_employee_key: String = ""
    @JsonProperty("event_key")
    var event_key: String = ""
    @JsonProperty("salon_key")
    var salon_key: String = ""
    @JsonProperty("type")
    var type: String = ""
}
