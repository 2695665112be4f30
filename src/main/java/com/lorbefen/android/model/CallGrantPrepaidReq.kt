/*
 * Request payload granting a prepaid to a salon customer, optionally from a prepaid menu, with an
 * optional annotation, balance price and expiry value.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class CallGrantPrepaidReq : Serializable {
    @field:JsonProperty("salon_key")
    var salon_key: String = ""
    @field:JsonProperty("customer_key")
    var customer_key: String = ""
    @field:JsonProperty("prepaid_menu_key")
    var prepaid_menu_key: String? = null
    @field:JsonProperty("author_employee_key")
    var author_employee_key: String = ""
    @field:JsonProperty("annotation")
    var annotation: String? = null
    /**
     * Balance, expiry, menu key and annotation are nullable and stay null when unset, while the
     * salon, customer and author keys default to empty strings.
     */
    @field:JsonProperty("balance_price")
    var balance_price: Double? = null
    @field:JsonProperty("expired_at")
    var expired_at: Double? = null
}
