/*
 * Request body carrying an Event to write, together with salon, author and event keys and a
 * request type. event_log_type is the only nullable field, and event starts as a new Event.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class callWriteEventReq : Serializable {
    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("request_type")
    var request_type: String = ""

    @JsonProperty("author_employee_key")
    var author_employee_key: String = ""

    @JsonProperty("event_log_type")
    var event_log_type: String? = null

    @JsonProperty("event")
    var event: Event = Event()

    @JsonProperty("event_key")
    var event_key: String = ""
}
