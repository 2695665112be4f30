/*
 * Names a category of services, with per-locale names, a map of required experts and an index.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class ServiceType: FireModel() {
    @JsonProperty("name") var name: String = ""
    @JsonProperty("localized_name") var localized_name: HashMap<String, String> = hashMapOf("" to "")
    @JsonProperty("required_experts") var required_experts: HashMap<String, Boolean>? = null
    @JsonProperty("index") var index: Int = 0
}
