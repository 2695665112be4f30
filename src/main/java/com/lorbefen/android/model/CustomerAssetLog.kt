/*
 * Carries only the key inherited from FireModel and a description text, both of which may be null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One entry of a prepaid, ticket or points log.
 */
@Keep
class CustomerAssetLog : FireModel() {
    @JsonProperty("desc") var desc: String? = null
}
