/*
 * Describes one service a salon offers: its type key, length in seconds, price, name and optional
 * details.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class Service: FireModel() {
    @JsonProperty("salon_key") var salon_key: String? = null
    @JsonProperty("service_type_key") var service_type_key: String = ""
    @JsonProperty("duration") var duration: Int = 0 // in seconds
    /**
     * Unlike duration, this can vary per booking; request_end_at is request_start_at plus this
     * many seconds.
     */
    @JsonProperty("uniq_duration") var uniq_duration: Int = 0 //변동가능 request_start_at + uniq_duration -> request_end_at
    @JsonProperty("price") var price: Double = 0.0
    @JsonProperty("name") var name: String = ""
    @JsonProperty("desc") var desc: String? = null
    /**
     * Defaults to 1 but is nullable, so readers must handle a stored null.
     */
    @JsonProperty("count") var count: Int? = 1
    /**
     * Mapped by name for both Jackson and Firebase, and null until a value is set.
     */
    @JsonProperty("on_employee_menu_board") @get:PropertyName("on_employee_menu_board") @set:PropertyName("on_employee_menu_board") var on_employee_menu_board: HashMap<String, Boolean>? = null
    @JsonProperty("created_at") var created_at: Double? = null
}
