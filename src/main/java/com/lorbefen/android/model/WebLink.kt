/*
 * Holds a titled web link with localized text maps, display flags, a category, a description and a
 * creation time. Its fields map to Jackson JSON names, and the boolean flags also map to Firebase
 * names. compareTo orders links by created_at. @Keep stops shrinking from removing or renaming the
 * class or its members.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class WebLink : FireModel(), Comparable<WebLink> {
    @Suppress("unused")
    @JsonProperty("title")
    var title: String = ""

    @Suppress("unused")
    @JsonProperty("path")
    var path: String = ""

    @Suppress("unused")
    @JsonProperty("localized_path")
    var localized_path: Map<String, String> = java.util.HashMap()

    /**
     * The PropertyName annotations on both accessors fix the Firebase key to is_enable_share,
     * whatever accessor names Kotlin generates.
     */
    @Suppress("unused")
    @get:PropertyName("is_enable_share")
    @set:PropertyName("is_enable_share")
    @JsonProperty("is_enable_share")
    var is_enable_share = false

    @Suppress("unused")
    @get:PropertyName("is_external_web_browser")
    @set:PropertyName("is_external_web_browser")
    @JsonProperty("is_external_web_browser")
    var is_external_web_browser = false

    @Suppress("unused")
    @get:PropertyName("is_allow_open_link")
    @set:PropertyName("is_allow_open_link")
    var is_allow_open_link = false

    @Suppress("unused")
    @JsonProperty("image_url")
    var image_url: ImageUrl? = null

    /**
     * From here down, fields default to null when the source omits them. title and path default to
     * empty strings instead, and the flags default to false.
     */
    @Suppress("unused")
    @JsonProperty("category")
    var category: String? = null

    @Suppress("unused")
    @JsonProperty("desc")
    var desc: String? = null

    @Suppress("unused")
    @JsonProperty("required_app")
    var required_app: RequiredApp? = null

    /**
     * This is the sort key for compareTo. For example, links with 10.0, null and 3.0 sort as null,
     * 3.0, 10.0.
     */
    @Suppress("unused")
    @JsonProperty("created_at")
    var created_at: Double? = null

    @Suppress("unused")
    @JsonProperty("localized_desc")
    var localized_desc: Map<String, String>? = null

    @Suppress("unused")
    @JsonProperty("gradation_hexa_color")
    var gradation_hexa_color: ArrayList<String>? = null

    @Suppress("unused")
    @JsonProperty("localized_category")
    var localized_category: Map<String, String>? = null

    @Suppress("unused")
    @JsonProperty("localized_title")
    var localized_title: Map<String, String>? = null

    /** Oldest first; a null created_at counts as 0. */
    override fun compareTo(other: WebLink): Int = (created_at ?: 0.0).compareTo(other.created_at ?: 0.0)
}
