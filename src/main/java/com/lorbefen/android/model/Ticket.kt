/*
 * Describes a ticket record whose Jackson JSON names match its property names. Non-null fields
 * start as empty strings or zero, while desc, event_usages, expired_at and removed_reason stay
 * null when absent.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.HashMap

@Keep
class Ticket : FireModel() {
    @JsonProperty("salon_key")
    var salon_key = ""
    @JsonProperty("customer_key")
    var customer_key = ""
    @JsonProperty("name")
    var name = ""
    @JsonProperty("menu_key")
    var menu_key = ""
    @JsonProperty("create_at")
    var create_at: Double = 0.0
    @JsonProperty("desc")
    var desc: String? = null
    /**
     * Usage entries are looked up by string key; null means no map was read, which callers must
     * treat differently from an empty map.
     */
    @JsonProperty("event_usages")
    var event_usages: HashMap<String, TicketEventUsage>? = null
    @JsonProperty("expired_at")
    var expired_at: Double? = null
    @JsonProperty("init_max_count")
    var init_max_count: Int = 0
    @JsonProperty("initial_price")
    var initial_price: Double = 0.0
    @JsonProperty("max_count")
    var max_count: Int = 0
    @JsonProperty("removed_reason")
    var removed_reason: String? = null
    @JsonProperty("service_duration")
    var service_duration: Double = 0.0
    @JsonProperty("update_at")
    var update_at: Double = 0.0

}
