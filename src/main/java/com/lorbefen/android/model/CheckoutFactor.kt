/*
 * One factor applied to a checkout: a type, a price, an optional count, title and price rate, and
 * an is_manual flag.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class CheckoutFactor : FireModel() {

    /**
     * Annotated for both Jackson and Firebase, so the key stays is_manual in either mapping.
     */
    @JsonProperty("is_manual")
    @get:PropertyName("is_manual")
    @set:PropertyName("is_manual")
    var is_manual: Boolean = false

    @JsonProperty("type")
    var type: String = ""

    @JsonProperty("count")
    var count: Int? = null

    @JsonProperty("price")
    var price: Double = 0.0

    @JsonProperty("title")
    var title: String? = null

    @JsonProperty("price_rate")
    var price_rate: Double? = null

}
