/*
 * One checkout record: the customer, salon and author, the linked receipt, sale or event, the
 * price and the factors applied to it, and how payment was split across paid types, prepaid prices
 * and ticket counts, plus the reserve fund and tip. The three boolean flags are named for Firebase
 * through getter and setter annotations. The other fields are named for Jackson.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class Checkout : FireModel() {

    /**
     * Annotating both accessors keeps the Firebase key as is_reserve_fund_with_paid rather than a
     * name derived from the accessor. The flag is nullable but starts as false.
     */
    @get:PropertyName("is_reserve_fund_with_paid")
    @set:PropertyName("is_reserve_fund_with_paid")
    var is_reserve_fund_with_paid: Boolean? = false

    @get:PropertyName("is_manual_price")
    @set:PropertyName("is_manual_price")
    var is_manual_price: Boolean? = false

    @get:PropertyName("is_manual_reserve_fund")
    @set:PropertyName("is_manual_reserve_fund")
    var is_manual_reserve_fund: Boolean? = false

    @JsonProperty("currency_code")
    var currency_code: String = ""

    @JsonProperty("author_employee_key")
    var author_employee_key: String? = null

    @JsonProperty("customer_key")
    var customer_key: String = ""

    /**
     * Timestamps are Doubles. Here they default to 0.0, whereas sale_at and event_begin_at default
     * to null.
     */
    @JsonProperty("updated_at")
    var updated_at: Double = 0.0

    @JsonProperty("created_at")
    var created_at: Double = 0.0

    /**
     * Keyed by string and nullable, so a checkout with no recorded split keeps null rather than an
     * empty map.
     */
    @JsonProperty("paid_types")
    var paid_types: Map<String, PaidType>? = null

    @JsonProperty("paid_fund")
    var paid_fund: Double? = null

    @JsonProperty("paid_prepaid_prices")
    var paid_prepaid_prices: java.util.HashMap<String, Double>? = null

    @JsonProperty("paid_ticket_counts")
    var paid_ticket_counts: java.util.HashMap<String, Int>? = null

    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("receipt_key")
    var receipt_key: String? = null

    @JsonProperty("sale_key")
    var sale_key: String? = null

    @JsonProperty("sale_at")
    var sale_at: Double? = null

    @JsonProperty("event_key")
    var event_key: String? = null

    @JsonProperty("event_begin_at")
    var event_begin_at: Double? = null

    @JsonProperty("event_discounts")
    var event_discounts: java.util.HashMap<String, Discount>? = null

    @JsonProperty("event_services")
    var event_services: java.util.HashMap<String, Service>? = null

    @JsonProperty("price")
    var price: Double = 0.0

    @JsonProperty("factors")
    var factors: Map<String, CheckoutFactor>? = null

    @JsonProperty("reserve_fund")
    var reserve_fund: Double? = null

    @JsonProperty("tip")
    var tip: Double? = null

}
