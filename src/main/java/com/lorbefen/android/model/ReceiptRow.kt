/*
 * One line of a receipt, tagged by a type string, with an optional title or title text id and an
 * optional count, maximum count, price and price rate.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class ReceiptRow : FireModel() {

    @JsonProperty("type")
    var type: String = ""

    @JsonProperty("title_txt_id")
    var title_txt_id: String? = null

    @JsonProperty("title")
    var title: String? = null

    @get:PropertyName("is_manual")
    @set:PropertyName("is_manual")
    @JsonProperty("is_manual")
    var is_manual: Boolean = false

    /**
     * This field and the three below are nullable, so a row may leave any of them unset.
     */
    @JsonProperty("count")
    var count: Int? = null

    @JsonProperty("max_count")
    var max_count: Int? = null

    @JsonProperty("price")
    var price: Double? = null

    @JsonProperty("price_rate")
    var price_rate: Double? = null
}
