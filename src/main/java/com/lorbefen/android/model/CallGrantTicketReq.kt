/*
 * Request payload granting a ticket to a salon customer, optionally from a ticket menu, with an
 * optional maximum count, expiry and annotation.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class CallGrantTicketReq : Serializable {
    @field:JsonProperty("salon_key")
    var salon_key: String = ""

    @field:JsonProperty("customer_key")
    var customer_key: String = ""

    @field:JsonProperty("ticket_menu_key")
    var ticket_menu_key: String? = null

    /**
     * Nullable like expired_at, so an unset count is sent as null rather than 0, unlike the salon,
     * customer and author keys, which default to empty.
     */
    @field:JsonProperty("max_count")
    var max_count: Int? = null

    @field:JsonProperty("expired_at")
    var expired_at: Double? = null

    @field:JsonProperty("author_employee_key")
    var author_employee_key: String = ""

    @field:JsonProperty("annotation")
    var annotation: String? = null
}
