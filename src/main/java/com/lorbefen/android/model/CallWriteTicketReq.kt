/*
 * Request body for a ticket write call. It carries a request type, the salon, customer and author
 * keys, an optional Ticket with an optional annotation, and the ticket key, each bound to a
 * snake_case JSON name.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class CallWriteTicketReq : Serializable {
    @JsonProperty("request_type")
    var request_type: String = ""

    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("customer_key")
    var customer_key: String = ""

    @JsonProperty("author_employee_key")
    var author_employee_key: String = ""

    @JsonProperty("ticket")
    var ticket: Ticket? = null

    @JsonProperty("annotation")
    var annotation: String? = null

    @JsonProperty("ticket_key")
    var ticket_key: String = ""

}
