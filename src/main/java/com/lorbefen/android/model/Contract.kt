/*
 * Holds a contract name, a localizedName string map, a has_penalty flag with penalty_price, and a
 * period_type string, all with defaults.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Contract : FireModel() {
    @JsonProperty("name")
    var name: String = ""
    /**
     * The default map holds one entry rather than none, so it is not empty unless replaced.
     */
    @JsonProperty("localizedName")
    var localizedName: HashMap<String, String> = hashMapOf("" to "")
    @JsonProperty("has_penalty")
    var has_penalty: Boolean = false
    @JsonProperty("penalty_price")
    var penalty_price: Double = 0.0
    @JsonProperty("period_type")
    var period_type: String = ""
}
