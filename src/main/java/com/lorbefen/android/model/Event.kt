/*
 * Maps a reservation node whose services and discounts are maps keyed by id. Its only logic is the
 * checkout price estimate below.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A reservation. Times are in seconds.
 */
@Keep
class Event : FireModel() {
    @JsonProperty("salon_key") var salon_key: String = ""
    @JsonProperty("employee_key") var employee_key: String = ""
    @JsonProperty("customer_key") var customer_key: String? = null
    @JsonProperty("checkout_key") var checkout_key: String? = null
    @JsonProperty("memo_key") var memo_key: String? = null
    @JsonProperty("begin_at") var begin_at: Double = 0.0
    @JsonProperty("end_at") var end_at: Double = 0.0
    @JsonProperty("created_at") var created_at: Double = 0.0
    @JsonProperty("updated_at") var updated_at: Double = 0.0
    @JsonProperty("services") var services: HashMap<String, Service>? = null
    @JsonProperty("discounts") var discounts: HashMap<String, Discount>? = null
    @JsonProperty("ticket_service_list") var ticket_service_list: ArrayList<TicketService>? = null
    @JsonProperty("cancel_reason") var cancel_reason: String? = null
    @JsonProperty("logs") var logs: Map<String, Boolean>? = null
    @JsonProperty("booked_by_customer") var booked_by_customer: Boolean = false

    /**
     * The price the event would check out at: each service's price times its count (a null count
     * counts once), less the discounts, where a rate discount takes that rate of the service total.
     */
    fun predictCheckoutPrice(): Double {
        var servicePrice = 0.0
        // For example, a 30000 service with count 2 and a 10000 service with a null count give
        // 70000.
        services?.forEach { (_, service) -> servicePrice += service.price * (service.count ?: 1) }
        var discountPrice = 0.0
        discounts?.forEach { (_, discount) ->
            discountPrice += if (discount.value_as_rate) servicePrice * discount.value else discount.value
        }
        // Null service or discount maps add nothing, so an event with neither predicts 0.0; the
        // difference is returned as it is, without a floor.
        return servicePrice - discountPrice
    }
}
