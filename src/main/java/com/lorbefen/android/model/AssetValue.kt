/*
 * Model pairing an optional amount with its unit type and currency code.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class AssetValue : FireModel() {
    /**
     * Stays null when the key is absent, while the two strings default to empty.
     */
    @field:JsonProperty("value")
    var value: Double? = null

    @field:JsonProperty("unit_type")
    var unit_type: String = ""

    @field:JsonProperty("currency_code")
    var currency_code: String = ""
}
