/*
 * Implements Serializable directly rather than extending FireModel, and holds a no-entry type with
 * its reason text.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class EmployeeNoEntry: Serializable {
    @JsonProperty("type")
    var type = ""
    @JsonProperty("reason_local_txt")
    var reason_local_txt = ""
}
