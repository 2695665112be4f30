/*
 * Feed entry carrying a type, a creation value, an optional read_at and the related Log as
 * event_log.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class NotificationFeed : FireModel() {
    @JsonProperty("created_at")
    var created_at: Double = 0.0
    @JsonProperty("read_at")
    var read_at: Double? = null
    @JsonProperty("type")
    var type: String = ""
    /**
     * Nullable but defaulting to empty, so an omitted key reads as empty and an explicit JSON null
     * as null.
     */
    @JsonProperty("event_employee_key")
    var event_employee_key: String? = ""
    @JsonProperty("event_customer_key")
    var event_customer_key: String? = ""
    @JsonProperty("event_log")
    var event_log: Log = Log()
}
