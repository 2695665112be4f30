/*
 * Payment type with a name, an index, and an optional map of localized names that stays null when
 * omitted.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.HashMap

@Keep
class PaymentType : FireModel() {
    @JsonProperty("index") var index: Int = 0
    @JsonProperty("localized_name") var localized_name: HashMap<String, String>? = null
    @JsonProperty("name") var name: String = ""
}
