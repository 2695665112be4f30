/*
 * Records a checkout as a receipt: salon, employee and customer names and images, a total price
 * and currency code, and an ordered list of ReceiptRow lines. Jackson and the Firebase mapper set
 * fields on a default instance, so any key absent from the data keeps the default shown here.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class Receipt : FireModel() {

    @JsonProperty("salon_name")
    var salon_name: String? = null

    @JsonProperty("employee_name")
    var employee_name: String? = null

    @JsonProperty("employee_image_url")
    var employee_image_url: ImageUrl? = null

    @JsonProperty("customer_image_url")
    var customer_image_url: ImageUrl? = null

    @JsonProperty("customer_name")
    var customer_name: String? = null

    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("checkout_key")
    var checkout_key: String = ""

    @JsonProperty("price")
    var price: Double = 0.0

    /**
     * Empty by default, so a receipt without rows gives an empty list rather than null.
     */
    @JsonProperty("rows")
    var rows: ArrayList<ReceiptRow> = ArrayList()

    @JsonProperty("author_employee_name")
    var author_employee_name: String? = null

    @JsonProperty("created_at")
    var created_at: Double = 0.0

    @JsonProperty("event_begin_at")
    var event_begin_at: Double? = null

    @JsonProperty("expect_next_visit_at")
    var expect_next_visit_at: Double? = null

    /**
     * A nullable Boolean allows three states; it stays null when the key is absent, which is
     * distinct from an explicit false.
     */
    @get:PropertyName("is_predict_next_premium_visit")
    @set:PropertyName("is_predict_next_premium_visit")
    @JsonProperty("is_predict_next_premium_visit")
    var is_predict_next_premium_visit: Boolean? = null

    @get:PropertyName("is_removed_checkout")
    @set:PropertyName("is_removed_checkout")
    @JsonProperty("is_removed_checkout")
    var is_removed_checkout: Boolean? = null

    @JsonProperty("currency_code")
    var currency_code: String = ""
}
