/*
 * Serializable payload with a salon key, an employee key and a platform string, each mapped to its
 * own JSON name.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class CallWriteVisitStamp : Serializable {
    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("employee_key")
    var employee_key: String = ""

    @JsonProperty("platform")
    var platform: String = ""
}
