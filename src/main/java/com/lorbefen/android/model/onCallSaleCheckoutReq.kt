package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName
import java.io.Serializable

/**
 * Unlike the appointment request, the keys default to empty strings and the paid type and checkout
 * factor maps default to empty maps, so they are never null after construction.
 */
@Keep
class onCallSaleCheckoutReq : Serializable {
    @JsonProperty("salon_key")
    var salon_key: String = ""      // Salon's key
    @JsonProperty("employee_key")
    var employee_key: String = ""     // Employee key
    @JsonProperty("author_employee_key")
    var author_employee_key: String = ""     // who is checkout complete?
    @JsonProperty("customer_key")
    var customer_key: String? = null     // OnCall user key String
    @JsonProperty("checkout_key")
    var checkout_key: String = ""     // Checkout key
    @JsonProperty("sale_key")
    var sale_key: String = ""        // OnCall Sale's Key
    @JsonProperty("product_key_list")
    var product_key_list: ArrayList<String>?= null     // Product key list
    @JsonProperty("prepaid_menu_key_list")
    var prepaid_menu_key_list: ArrayList<String>?= null     // prepaid menu key list
    @JsonProperty("ticket_menu_key_list")
    var ticket_menu_key_list: ArrayList<String>?= null     // ticket menu key list
    @JsonProperty("paid_types")
    var paid_types: HashMap<String, PaidType> = HashMap()     // paid type map
    /**
     * Defaults to 0.0 rather than null, so an absent value cannot be told apart from a zero
     * prepaid amount.
     */
    @JsonProperty("reserve_fund")
    var reserve_fund: Double = 0.0      // prepaid amount
    @JsonProperty("paid_prepaid_prices")
    var paid_prepaid_prices: HashMap<String, Double>? = null      // paid prepaid amount map
    @JsonProperty("manual_checkout_at")
    var manual_checkout_at: Double? = null      // timestamp if you checkout manual
    @JsonProperty("annotation")
    var annotation: String? = null       // Sale Annotation
    @JsonProperty("checkout_factors")
    var checkout_factors: HashMap<String, CheckoutFactor> = HashMap()     // checkout factor map
    @JsonProperty("sale_type_keys")
    var sale_type_keys: HashMap<String, Boolean>? = null     // SaleType Key True
    /**
     * The accessor annotations keep the stored name the same as the Kotlin property name.
     */
    @get:PropertyName("is_manual_price")
    @set:PropertyName("is_manual_price")
    var is_manual_price: Boolean = false
    @get:PropertyName("is_manual_reserve_fund")
    @set:PropertyName("is_manual_reserve_fund")
    var is_manual_reserve_fund: Boolean = false
}
