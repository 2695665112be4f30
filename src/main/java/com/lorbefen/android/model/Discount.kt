/*
 * Event.predictCheckoutPrice reads value and value_as_rate. For example, a rate of 0.1 on a 50000
 * service total takes off 5000.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A discount of a salon. With value_as_rate the value is a fraction of the service total (0.1 is
 * 10%); otherwise it is an amount.
 */
@Keep
class Discount : FireModel() {
    @JsonProperty("name") var name: String = ""
    @JsonProperty("value") var value: Double = 0.0
    @JsonProperty("value_as_rate") var value_as_rate: Boolean = false
    @JsonProperty("salon_key") var salon_key: String? = null
}
