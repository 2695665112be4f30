/*
 * Request payload naming the salon, the checkout to delete and the author employee key; it is
 * Serializable rather than a FireModel.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class CallDeleteCheckoutReq : Serializable {
    @field:JsonProperty("salon_key")
    var salon_key: String = ""

    @field:JsonProperty("checkout_key")
    var checkout_key: String = ""

    @field:JsonProperty("author_employee_key")
    var author_employee_key: String = ""
}
