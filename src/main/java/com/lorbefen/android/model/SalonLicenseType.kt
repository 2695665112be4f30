/*
 * Describes a salon license offering: sale and paid flags, an employee cap, three prices, type,
 * locale, plain and localized names and descriptions, period type, merchant_uid and a contract,
 * mapped for both the Firebase mapper and Jackson.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class SalonLicenseType : FireModel() {

    @get:PropertyName("is_display_for_sale")
    @set:PropertyName("is_display_for_sale")
    var is_display_for_sale: Boolean = false

    @get:PropertyName("is_paid")
    @set:PropertyName("is_paid")
    var is_paid: Boolean = false

    @JsonProperty("max_employee_count")
    var max_employee_count : Int  = 0

    @JsonProperty("origin_price")
    var origin_price : Double = 0.0

    @JsonProperty("price")
    var price : Double = 0.0

    @JsonProperty("tax_price")
    var tax_price: Double = 0.0

    @JsonProperty("type")
    var type : String = ""

    @JsonProperty("locale")
    var locale : String = ""

    @JsonProperty("name")
    var name: String = ""

    @JsonProperty("localized_name")
    var localized_name : Map<String, String> = hashMapOf()

    @JsonProperty("desc")
    var desc : String = ""

    @JsonProperty("localized_desc")
    var localized_desc: Map<String, String> = hashMapOf()

    @JsonProperty("period_type")
    var period_type : String = ""

    @JsonProperty("merchant_uid")
    var merchant_uid : String = ""


    /**
     * Starts as a fresh Contract, so an unbound instance holds an empty contract rather than null.
     */
    @JsonProperty("contract")
    var contract : Contract = Contract()

}
