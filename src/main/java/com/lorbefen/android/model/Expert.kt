/*
 * name defaults to empty, and the localized map may be null, so a lookup by language code has to
 * allow for both.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A field of expertise (system/experts), with its name per language code.
 */
@Keep
class Expert : FireModel() {
    @JsonProperty("name") var name: String = ""
    @JsonProperty("localized_name") var localized_name: HashMap<String, String>? = null
}
