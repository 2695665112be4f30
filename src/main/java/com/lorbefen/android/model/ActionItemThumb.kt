/*
 * A Jackson-mapped summary of an action item that links back to it through action_item_key. @Keep
 * protects it from code shrinking.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class ActionItemThumb : FireModel() {
    @JsonProperty("desc")
    var desc: String? = null

    @JsonProperty("emoji")
    var emoji: String? = null

    @JsonProperty("gradation_hexa_color")
    var gradation_hexa_color: ArrayList<String>? = null

    @JsonProperty("icon_style")
    var icon_style: String? = null

    /**
     * These three default to empty strings, so they hold "" rather than null when the key is
     * missing.
     */
    @JsonProperty("title")
    var title: String = ""

    @JsonProperty("button_title")
    var button_title: String = ""

    @JsonProperty("action_item_key")
    var action_item_key: String = ""
}
