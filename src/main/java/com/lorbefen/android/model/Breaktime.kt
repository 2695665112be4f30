/*
 * Records a titled break for an employee in a salon, with begin and end values, an optional
 * recurrence interval and recurrence end, and creation, update and expiry values.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Breaktime : FireModel() {
    // EmployeeKey
    @field:JsonProperty("employee_key")
    var employee_key: String = ""

    // salon key
    @field:JsonProperty("salon_key")
    var salon_key: String = ""

    @field:JsonProperty("title")
    var title: String = ""

    @field:JsonProperty("begin_at")
    var begin_at: Double = 0.0

    @field:JsonProperty("end_at")
    var end_at: Double = 0.0

    /**
     * Both recurrence fields are nullable, so absent keys stay null rather than becoming 0 like
     * the other numeric fields.
     */
    @field:JsonProperty("recurse_interval")
    var recurse_interval: Double? = null

    @field:JsonProperty("recurse_end_at")
    var recurse_end_at: Double? = null

    @field:JsonProperty("updated_at")
    var updated_at: Double = 0.0

    @field:JsonProperty("created_at")
    var created_at: Double = 0.0

    @field:JsonProperty("expired_at")
    var expired_at: Double = 0.0
}
