/*
 * Holds one entry of Ticket.event_usages; every field is nullable and starts as null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class TicketEventUsage : FireModel() {
    @JsonProperty("checkout_key")
    var checkout_key: String? = null
    @JsonProperty("count")
    var count: Int? = null
    @JsonProperty("event_key")
    var event_key: String? = null
}
