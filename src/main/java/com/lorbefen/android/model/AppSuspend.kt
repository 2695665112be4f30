/*
 * A Jackson-mapped app suspension notice carrying a version, a title, a description and their
 * localized variants. @Keep protects it from code shrinking.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class AppSuspend : FireModel() {
    @JsonProperty("version")
    var version: String = ""

    @JsonProperty("title")
    var title: String = ""

    @JsonProperty("desc")
    var desc: String = ""

    /**
     * Both localized maps default to a single entry rather than an empty map, so a size check sees
     * 1 when the key is missing.
     */
    @JsonProperty("localized_title")
    var localized_title: HashMap<String, String> = hashMapOf("" to "")

    @JsonProperty("localized_desc")
    var localized_desc: HashMap<String, String> = hashMapOf("" to "")
}
