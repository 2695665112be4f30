/*
 * Links one employee to one salon by key; both keys default to empty strings.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class EmployeeMembership (
    @JsonProperty("salon_key") var salon_key: String = "",
    @JsonProperty("employee_key") var employee_key: String = ""
) : FireModel()
