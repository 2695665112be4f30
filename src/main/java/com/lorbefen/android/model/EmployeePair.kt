/*
 * Pairs an employee key with its Employee object; the defaults give an empty key and a fresh
 * Employee().
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class EmployeePair(
    @JsonProperty("key") var key: String = "",
    @JsonProperty("employee") var employee: Employee = Employee(),
) : Serializable {
}
