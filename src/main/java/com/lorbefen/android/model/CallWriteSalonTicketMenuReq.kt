/*
 * Request payload writing a salon's ticket menu, identified by ticket_menu_key, with the menu
 * nested under ticket_menu plus a request_type and author employee key.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class CallWriteSalonTicketMenuReq : Serializable {
    @field:JsonProperty("salon_key")
    var salon_key: String = ""

    @field:JsonProperty("ticket_menu_key")
    var ticket_menu_key: String = ""

    /**
     * Nullable, so a request can carry only the key and type without a menu body.
     */
    @field:JsonProperty("ticket_menu")
    var ticket_menu: TicketMenu? = null

    @field:JsonProperty("request_type")
    var request_type: String = ""

    @field:JsonProperty("author_employee_key")
    var author_employee_key: String = ""
}
