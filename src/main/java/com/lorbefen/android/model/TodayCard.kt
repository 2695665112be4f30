/*
 * Describes a card mapped by Jackson to snake_case keys; priority defaults to zero, title and
 * render_type to empty strings, and header to null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.ArrayList
import java.util.HashMap

@Keep
class TodayCard : FireModel() {
    @JsonProperty("header")
    var header: String ?= null
    @JsonProperty("priority")
    var priority: Int  = 0
    /**
     * Null means no experts map was read, whereas action_items defaults to an empty list.
     */
    @JsonProperty("required_experts")
    var required_experts : HashMap<String, Boolean>? = null
    @JsonProperty("render_type")
    var render_type = ""
    @JsonProperty("title")
    var title = ""
    @JsonProperty("action_items")
    var action_items: ArrayList<ActionItem> = arrayListOf<ActionItem>()

}
