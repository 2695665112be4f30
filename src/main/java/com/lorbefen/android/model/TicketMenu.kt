/*
 * Defines a ticket menu with price, duration and count settings, mapped by Jackson to snake_case
 * keys.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class TicketMenu : FireModel() {
    /**
     * Jackson and both Firebase accessors are pinned to the is_activated key, and the flag is
     * false unless the input sets it.
     */
    @JsonProperty("is_activated")
    @get:com.google.firebase.database.PropertyName("is_activated")
    @set:com.google.firebase.database.PropertyName("is_activated")
    var is_activated: Boolean = false
    @JsonProperty("salon_key")
    var salon_key = ""
    @JsonProperty("author_employee_key")
    var author_employee_key: String? = null
    @JsonProperty("name")
    var name = ""
    @JsonProperty("price")
    var price: Double = 0.0
    @JsonProperty("payment_method_name")
    var payment_method_name: String? = null
    @JsonProperty("desc")
    var desc: String? = null
    /**
     * Stays null when absent, unlike price, which falls back to zero.
     */
    @JsonProperty("original_price")
    var original_price: Double? = null
    @JsonProperty("created_at")
    var created_at: Double = 0.0
    @JsonProperty("ticket_service_duration")
    var ticket_service_duration: Double = 0.0
    @JsonProperty("updated_at")
    var updated_at: Double = 0.0
    /**
     * A menu built without these keys gets a maximum of 10 and a count of 1.
     */
    @JsonProperty("ticket_max_count")
    var ticket_max_count: Int = 10
    /**
     * Null means no expiry period in months was read.
     */
    @JsonProperty("expired_in_month")
    var expired_in_month: Int? = null
    @JsonProperty("count")
    var count : Int = 1
}
