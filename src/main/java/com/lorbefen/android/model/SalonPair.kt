/*
 * Pairs a salon's key with its Salon data so the two travel together, including through Java
 * serialization.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class SalonPair(@JsonProperty("key")
                var key: String = "",
                @JsonProperty("salon")
                var salon: Salon = Salon()
)
    : Serializable {
}
