/*
 * Holds one prepaid offer of a salon as a plain mutable record that Jackson and the Firebase
 * mapper fill by reflection, each field tied to a snake_case key. Every property has a default and
 * the class takes no constructor parameters, so a mapper can create an empty instance and set only
 * the keys it finds.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class PrepaidMenu : FireModel() {

    @JsonProperty("name")
    var name: String = ""

    @JsonProperty("desc")
    var desc: String? = null

    @JsonProperty("count")
    var count: Int = 1

    @JsonProperty("prepaid_balance_price")
    var prepaid_balance_price: Double = 0.0

    @JsonProperty("price")
    var price: Double = 0.0

    @JsonProperty("payment_method_name")
    var payment_method_name: String? = null

    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("author_employee_key")
    var author_employee_key: String? = null

    @JsonProperty("created_at")
    var created_at: Double = 0.0

    /**
     * Nullable, so a missing key stays distinct from a real month count such as zero.
     */
    @JsonProperty("expired_in_month")
    var expired_in_month: Int? = null

    @JsonProperty("updated_at")
    var updated_at: Double = 0.0

    /**
     * The getter and setter annotations fix the Firebase key to is_activated, the same key Jackson
     * uses, so both mappers read and write one name.
     */
    @get:PropertyName("is_activated")
    @set:PropertyName("is_activated")
    @JsonProperty("is_activated")
    var is_activated: Boolean = false

    @JsonProperty("required_services")
    var required_services: HashMap<String, Service>? = null
}
