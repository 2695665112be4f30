/*
 * Plain record of a salon product with its sale and purchase prices, mapped to snake_case keys;
 * its timestamps use the keys create_at and update_at, not created_at and updated_at as in
 * PrepaidMenu.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Product : FireModel() {

    @JsonProperty("name")
    var name: String = ""

    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("create_at")
    var create_at: Double = 0.0

    @JsonProperty("update_at")
    var update_at: Double = 0.0

    @JsonProperty("price")
    var price: Double = 0.0

    @JsonProperty("purchased_price")
    var purchased_price: Double = 0.0
}
