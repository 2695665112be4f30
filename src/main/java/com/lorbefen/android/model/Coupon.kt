/*
 * Holds a coupon's name, an optional description and expiry, a Discount and a period.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Coupon : FireModel() {
    @JsonProperty("expired_at")
    var expired_at: Double? = null
    @JsonProperty("name")
    var name: String = ""
    @JsonProperty("desc")
    var desc :String? = null
    @JsonProperty("discount")
    var discount: Discount = Discount()
    /**
     * The default is one week in seconds: 60 × 60 × 24 × 7 = 604800.
     */
    @JsonProperty("period")
    var period: Double = 60.0 * 60.0 * 24.0 * 7.0
}
