/*
 * Describes one ticket item with nullable keys and an index that defaults to zero.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class TicketItem : FireModel() {
    @JsonProperty("checkout_key")
    var checkout_key: String? = null
    @JsonProperty("index")
    var index: Int = 0
    /**
     * The property is named is_activated, but Jackson and both Firebase accessors bind it to the
     * is_removed key.
     */
    @JsonProperty("is_removed")
    @get:com.google.firebase.database.PropertyName("is_removed")
    @set:com.google.firebase.database.PropertyName("is_removed")
    var is_activated: Boolean? = null
    @JsonProperty("service_key")
    var service_key: String? = null
    @JsonProperty("ticket_key")
    var ticket_key: String? = null

}
