/*
 * Describes a preset message card with an optional emoji, header and colour, mapped to snake_case
 * keys, and carries a nested list of action item thumbs.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class PresetMessageCard : FireModel() {

    @JsonProperty("emoji")
    var emoji: String? = null

    @JsonProperty("title")
    var title: String = ""

    @JsonProperty("header")
    var header: String? = null

    /**
     * Stored under "index" for both Jackson and the Firebase mapper.
     */
    @JsonProperty("index")
    @get:PropertyName("index")
    @set:PropertyName("index")
    var priority: Int = 0

    @JsonProperty("hexa_color")
    var hexa_color: String? = null

    /**
     * Starts as an empty list, so a card built without this key has no thumbs rather than null.
     */
    @JsonProperty("action_item_thumbs")
    var action_item_thumbs: ArrayList<ActionItemThumb> = ArrayList()
}
