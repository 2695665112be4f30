/*
 * Holds a log entry tied to a ticket, an author, a customer and a checkout, with nullable scalar
 * fields and two lists of ticket item keys.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.ArrayList
import java.util.HashMap

@Keep
class TicketLog : FireModel() {
    @JsonProperty("ticket_key")
    var ticket_key: String? = null
    @JsonProperty("author_employee_key")
    var author_employee_key: String? = null
    @JsonProperty("customer_key")
    var customer_key: String? = null
    @JsonProperty("changed_value_type")
    var changed_value_type: String? = null
    @JsonProperty("create_at")
    var create_at: Double? = null
    @JsonProperty("reason_change")
    var reason_change: String? = null
    @JsonProperty("remains_ticket_item_key_list")
    var remains_ticket_item_key_list: ArrayList<String> = arrayListOf()
    @JsonProperty("usage_ticket_item_key_list")
    var usage_ticket_item_key_list: ArrayList<String> = arrayListOf()
    @JsonProperty("checkout_key")
    var checkout_key: String? = null
    /**
     * Services are looked up by string key and stay null when absent, unlike the two lists above.
     */
    @JsonProperty("services")
    var services: HashMap<String, Service>? = null
    @JsonProperty("type")
    var type: String? = null
}
