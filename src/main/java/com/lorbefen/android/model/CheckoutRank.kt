/*
 * Carries a count, a data_key, a data_type and a price for Jackson; every field stays null until a
 * value is set.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class CheckoutRank : FireModel() {
    @JsonProperty("count")
    var count : Int? = null
    @JsonProperty("data_key")
    var data_key : String? = null
    @JsonProperty("data_type")
    var data_type : String? = null
    @JsonProperty("price")
    var price : Double? = null
}
