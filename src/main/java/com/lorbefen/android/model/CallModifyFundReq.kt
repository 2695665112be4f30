/*
 * Request payload changing a customer's fund at a salon, with the author employee key and an
 * optional annotation.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class CallModifyFundReq : Serializable {
    @field:JsonProperty("salon_key")
    var salon_key: String = ""

    @field:JsonProperty("customer_key")
    var customer_key: String = ""

    /**
     * Nullable, so a request built without setting it carries null, not 0.
     */
    @field:JsonProperty("fund")
    var fund: Double? = null

    @field:JsonProperty("author_employee_key")
    var author_employee_key: String = ""

    @field:JsonProperty("annotation")
    var annotation: String? = null
}
