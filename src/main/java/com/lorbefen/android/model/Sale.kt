/*
 * Carries one sale as a mutable record that Jackson maps field by field to the snake_case keys
 * named in each @JsonProperty. Non-null strings and timestamps start empty or at 0.0, while the
 * String-keyed maps and customer_key stay null until a read supplies them.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Sale: FireModel() {
    @JsonProperty("annotation")
    var annotation: String = ""

    @JsonProperty("checkout_key")
    var checkout_key: String = ""

    @JsonProperty("employee_key")
    var employee_key: String = ""

    @JsonProperty("salon_key")
    var salon_key: String = ""


    /**
     * Stays null rather than becoming an empty map when the key is absent, so every reader must
     * null-check it.
     */
    @JsonProperty("prepaid_keys")
    var prepaid_keys: HashMap<String, Boolean>? = null

    @JsonProperty("sale_type_keys")
    var sale_type_keys: HashMap<String, Boolean>? = null

    @JsonProperty("products")
    var products: HashMap<String, Product>? = null

    @JsonProperty("prepaid_menus")
    var prepaid_menus: HashMap<String, PrepaidMenu>? = null

    @JsonProperty("ticket_menus")
    var ticket_menus: HashMap<String, TicketMenu>? = null

    @JsonProperty("customer_key")
    var customer_key: String? = null

    @JsonProperty("created_at")
    var created_at: Double = 0.0

    @JsonProperty("sale_at")
    var sale_at: Double = 0.0

    @JsonProperty("ticket_keys")
    var ticket_keys: HashMap<String, Boolean>? = null
}
