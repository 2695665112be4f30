/*
 * Change entry for a prepaid balance, linking prepaid, customer, checkout and author keys with
 * balance and usage amounts.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class PrepaidLog : FireModel() {
    /**
     * Every field is nullable with a null default, so any key missing from the JSON stays null.
     */
    @JsonProperty("author_employee_key") var author_employee_key: String? = null
    @JsonProperty("balance_price") var balance_price: Double? = null
    @JsonProperty("changed_value_type") var changed_value_type: String? = null
    @JsonProperty("checkout_key") var checkout_key: String? = null
    /**
     * Its JSON name is create_at, unlike the created_at used by the other models.
     */
    @JsonProperty("create_at") var create_at: Double? = null
    @JsonProperty("currency_code") var currency_code: String? = null
    @JsonProperty("customer_key") var customer_key: String? = null
    @JsonProperty("prepaid_key") var prepaid_key: String? = null
    @JsonProperty("reason_change") var reason_change: String? = null
    @JsonProperty("type") var type: String? = null
    @JsonProperty("usage_price") var usage_price: Double? = null
}
