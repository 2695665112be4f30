/*
 * A Jackson-mapped model of an action item whose JSON keys are snake_case names, one per property.
 * @Keep stops code shrinking from removing or renaming the class, which reflection-based mapping
 * needs.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class ActionItem : FireModel() {
    @JsonProperty("desc")
    var desc: String? = null

    @JsonProperty("emoji")
    var emoji: String? = null

    /**
     * A list of color strings, left null when the key is absent.
     */
    @JsonProperty("gradation_hexa_color")
    var gradation_hexa_color: ArrayList<String>? = null

    @JsonProperty("icon_style")
    var icon_style: String? = null

    @JsonProperty("recent_used_at")
    var recent_used_at: Double? = null

    @JsonProperty("title")
    var title: String? = null

    @JsonProperty("created_at")
    var created_at: Double? = null

    @JsonProperty("updated_at")
    var updated_at: Double? = null

    @JsonProperty("editor_employee_key")
    var editor_employee_key: String? = null

    /**
     * Mapped as a nested MessageFormat object.
     */
    @JsonProperty("message_format")
    var message_format: MessageFormat? = null
}
