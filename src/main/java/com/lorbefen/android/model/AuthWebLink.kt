/*
 * Describes a link to a path with a title, a description, optional localized maps of both, a
 * background color string and flags for modal display, tab bar and navigation bar.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class AuthWebLink : FireModel() {
    @field:JsonProperty("desc")
    var desc: String? = null

    @field:JsonProperty("bg_hexa_color")
    var bg_hexa_color: String? = null

    @field:JsonProperty("title")
    var title: String = ""

    @field:JsonProperty("localized_desc")
    var localized_desc: Map<String, String>? = null

    @field:JsonProperty("localized_title")
    var localized_title: Map<String, String>? = null

    @field:JsonProperty("path")
    var path: String = ""

    /**
     * Annotating the getter and setter with PropertyName makes the Firebase database mapper use
     * the key is_modal through the accessors, while JsonProperty covers Jackson on the field.
     */
    @field:JsonProperty("is_modal")
    @get:PropertyName("is_modal")
    @set:PropertyName("is_modal")
    var is_modal: Boolean? = null

    @field:JsonProperty("hidden_tabbar")
    var hidden_tabbar: Boolean? = null

    @field:JsonProperty("hidden_navbar")
    var hidden_navbar: Boolean? = null
}
