/*
 * Request payload writing a customer's prepaid, identified by prepaid_key, with the Prepaid object
 * nested under the key prepaid and a request_type string.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class CallWritePrepaidReq : Serializable {
    @field:JsonProperty("salon_key")
    var salon_key: String = ""

    @field:JsonProperty("customer_key")
    var customer_key: String = ""

    @field:JsonProperty("prepaid_key")
    var prepaid_key: String = ""

    @field:JsonProperty("prepaid")
    var prepaid: Prepaid? = null

    /**
     * Defaults to empty; this class does not restrict which request types are accepted.
     */
    @field:JsonProperty("request_type")
    var request_type: String = ""

    @field:JsonProperty("annotation")
    var annotation: String? = null

    @field:JsonProperty("author_employee_key")
    var author_employee_key: String = ""
}
