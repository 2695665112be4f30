/*
 * The plain title and path may be null, while the three maps default to empty. A lookup by a
 * language code with no stored translation therefore just returns null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A help link of YouTubeLinkSet: a title and a path, each also per language code, and a
 * description per language code.
 */
@Keep
class DynamicLink : FireModel() {
    @JsonProperty("title") var title: String? = null
    @JsonProperty("path") var path: String? = null
    @JsonProperty("localized_title") var localized_title: HashMap<String, String> = HashMap()
    @JsonProperty("localized_path") var localized_path: HashMap<String, String> = HashMap()
    @JsonProperty("localized_desc") var localized_desc: HashMap<String, String> = HashMap()
}
