/*
 * Priced entry naming a payment type key, with a reserve fund rate; all fields default to zero or
 * empty.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class PaidType : FireModel() {
    @JsonProperty("price") var price: Double = 0.0
    @JsonProperty("reserve_fund_rate") var reserve_fund_rate: Double = 0.0
    @JsonProperty("payement_type_key") var payement_type_key: String = ""
    @JsonProperty("name") var name: String = ""
}
