/*
 * Prepaid balance for a customer at a salon, tied to a menu key, with initial and current balance,
 * price and time values.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Prepaid : FireModel() {
    @JsonProperty("balance_price") var balance_price: Double = 0.0
    @JsonProperty("created_at") var created_at: Double = 0.0
    @JsonProperty("desc") var desc: String? = null
    /**
     * Nullable, so an omitted expiry stays null instead of 0.0.
     */
    @JsonProperty("expired_at") var expired_at: Double? = null
    @JsonProperty("initial_balance_price") var initial_balance_price: Double = 0.0
    @JsonProperty("price") var price: Double = 0.0
    /**
     * Stays null unless a removal reason is supplied.
     */
    @JsonProperty("removed_reason") var removed_reason: String? = null
    @JsonProperty("updated_at") var updated_at: Double = 0.0
    @JsonProperty("salon_key") var salon_key: String = ""
    @JsonProperty("customer_key") var customer_key: String = ""
    @JsonProperty("name") var name: String = ""
    @JsonProperty("menu_key") var menu_key: String = ""
}
