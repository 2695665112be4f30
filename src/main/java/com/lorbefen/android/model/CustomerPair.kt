package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Pairs a customer with its key.
 */
@Keep
data class CustomerPair(
    @JsonProperty("key") var key: String = "",
    @JsonProperty("customer") var customer: Customer = Customer(),
) : Serializable {
}
