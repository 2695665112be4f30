/*
 * Stores the display order a salon uses for its service types and for the services inside each
 * type, mapped to snake_case JSON keys through Jackson.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class SalonServiceOrders: FireModel() {
    @JsonProperty("salon_key") var salon_key: String = ""
    @JsonProperty("author_employee_key") var author_employee_key: String = ""
    @JsonProperty("service_type_key_orders") var service_type_key_orders: HashMap<String, Int>? = null//{서비스타입키: 순번, ...}
    /**
     * Both order maps default to null until an ordering is stored.
     */
    @JsonProperty("typed_service_key_orders") var typed_service_key_orders: HashMap<String, HashMap<String, Int>>? = null//{서비스타입키: {서비스키: 순번, ...}, ...}
    @JsonProperty("created_at") var created_at: Double? = null
    @JsonProperty("updated_at") var updated_at: Double? = null

}
