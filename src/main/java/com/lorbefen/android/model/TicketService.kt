/*
 * Holds nullable menu, name, duration and ticket fields; count is nullable but starts at 1 unless
 * the input or code sets it to null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class TicketService : FireModel() {
    @JsonProperty("menu_key")
    var menu_key: String? = null
    @JsonProperty("name")
    var name: String? = null
    @JsonProperty("duration")
    var duration: Double? = null
    @JsonProperty("ticket_key")
    var ticket_key: String? = null
    @JsonProperty("count")
    var count : Int? = 1


}
