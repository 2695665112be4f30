package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName
import java.io.Serializable

/**
 * Kept from shrinking so the JSON mapping still finds these property names; every field is
 * nullable, so keys absent from the payload simply stay null.
 */
@Keep
class eventCheckoutReq : Serializable {
    @JsonProperty("event_key")
    var event_key : String? = null         // Appointment Key String
    @JsonProperty("salon_key")
    var salon_key : String? = null        // Salon's key
    @JsonProperty("customer_key")
    var customer_key : String? = null     // OnCall user key String
    @JsonProperty("ticket_service_list")
    var ticket_service_list : ArrayList<TicketService>? = null     // TicketService List
    @JsonProperty("paid_types")
    var paid_types : HashMap<String, PaidType>? = null     // paid type map
    @JsonProperty("reserve_fund")
    var reserve_fund: Double? = null      // prepaid amount
    @JsonProperty("paid_prepaid_prices")
    var paid_prepaid_prices: HashMap<String, Double>? = null      // paid prepaid amount map
    @JsonProperty("discounts")
    var discounts: HashMap<String, Discount>? = null             // discount map
    @JsonProperty("services")
    var services: HashMap<String, Service>? = null         // service map
    @JsonProperty("checkout_factors")
    var checkout_factors: HashMap<String, CheckoutFactor>? = null     // checkout factor map
    @JsonProperty("author_employee_key")
    var author_employee_key : String? = null     // Checkout employee who finish the checkout
    @JsonProperty("manual_checkout_at")
    var manual_checkout_at: Double? = null      // timestamp if you checkout manual
    /**
     * The PropertyName is put on the getter and setter because a Kotlin property annotation alone
     * would not reach the accessors the mapper reads.
     */
    @get:PropertyName("is_manual_price")
    @set:PropertyName("is_manual_price")
    var is_manual_price : Boolean = false
    /**
     * A non-null Boolean defaulting to false, so a payload without this key reads as not manual.
     */
    @get:PropertyName("is_manual_reserve_fund")
    @set:PropertyName("is_manual_reserve_fund")
    var is_manual_reserve_fund : Boolean = false

}
