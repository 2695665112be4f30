/*
 * Groups nullable totals for Jackson: checkout counts and prices for events and for sales, plus an
 * event price and an uncheckout event price.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class CheckoutSum : FireModel() {
    /**
     * Any field the source omits stays null, so readers must handle null rather than assume zero.
     */
    @JsonProperty("event_checkout_count")
    var event_checkout_count: Int? = null
    @JsonProperty("event_checkout_price")
    var event_checkout_price: Double? = null
    @JsonProperty("sale_checkout_count")
    var sale_checkout_count: Int? = null
    @JsonProperty("sale_checkout_price")
    var sale_checkout_price: Double? = null
    @JsonProperty("event_price")
    var event_price: Double? = null
    @JsonProperty("uncheckout_event_price")
    var uncheckout_event_price: Double? = null
}
