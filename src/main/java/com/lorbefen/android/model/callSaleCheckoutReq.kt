/*
 * Request body for a sale checkout. It holds the six key strings listed in the class comment, then
 * optional item key lists, payment and checkout-factor maps, a reserve fund, and manual overrides.
 * The key strings default to empty, the optional values to null, and the manual flags to false.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName
import java.io.Serializable

/**
 * salon_key
 * employee_key
 * author_employee_key
 * customer_key
 * checkout_key
 * sale_key
 */
@Keep
class callSaleCheckoutReq : Serializable {
    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("employee_key")
    var employee_key: String = ""

    @JsonProperty("author_employee_key")
    var author_employee_key: String = ""

    @JsonProperty("customer_key")
    var customer_key: String = ""

    @JsonProperty("checkout_key")
    var checkout_key: String = ""

    @JsonProperty("sale_key")
    var sale_key: String = ""

    @JsonProperty("ticket_menu_key_list")
    var ticket_menu_key_list: java.util.ArrayList<String>? = null

    /**
     * This is a map of key to Boolean, not a list like the three item key lists around it.
     */
    @JsonProperty("sale_type_keys")
    var sale_type_keys: HashMap<String, Boolean>? = null

    @JsonProperty("prepaid_menu_key_list")
    var prepaid_menu_key_list: java.util.ArrayList<String>? = null

    @JsonProperty("product_key_list")
    var product_key_list: java.util.ArrayList<String>? = null

    @JsonProperty("annotation")
    var annotation: String? = null

    /**
     * The two manual flags carry Firebase names but no JsonProperty, so Jackson falls back to its
     * default naming for them.
     */
    @get:PropertyName("is_manual_price")
    @set:PropertyName("is_manual_price")
    var is_manual_price = false

    @JsonProperty("paid_types")
    var paid_types: HashMap<String, PaidType>? = null

    @get:PropertyName("is_manual_reserve_fund")
    @set:PropertyName("is_manual_reserve_fund")
    var is_manual_reserve_fund = false

    @JsonProperty("reserve_fund")
    var reserve_fund: Double? = null

    @JsonProperty("checkout_factors")
    var checkout_factors: HashMap<String, CheckoutFactor>? = null

    @JsonProperty("manual_checkout_at")
    var manual_checkout_at: Double? = null
}
