/*
 * Pairs a service with an optional ticket; the service defaults to a new TicketService, and the
 * pair implements java.io.Serializable.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class TicketServiceTicketPair(
        @JsonProperty("ticketService")
        var ticketService: TicketService = TicketService(),
        @JsonProperty("ticket")
        var ticket: Ticket? = null
) : Serializable
