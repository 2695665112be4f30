/*
 * Models an employee's menu board for a salon: an ordered list of EmployeeMenuSection entries with
 * creation and update timestamps.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.ArrayList

// 메뉴 판
@Keep
class EmployeeMenuBoard : FireModel() {
    @JsonProperty("created_at")
    var created_at: Double = 0.0
    @JsonProperty("updated_at")
    var updated_at: Double = 0.0
    @JsonProperty("salon_key")
    var salon_key = ""
    @JsonProperty("employee_key")
    var employee_key = ""
    /**
     * Defaults to null rather than an empty list, so callers must handle a missing list.
     */
    @JsonProperty("section_list")
    var section_list: ArrayList<EmployeeMenuSection>? = null

}
