/*
 * Holds an employee's permissions within a salon: access, feature and no-entry maps keyed by
 * string, a beta flag and the author's key.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName
import java.util.HashMap

@Keep
class EmployeePermission : FireModel() {
    @JsonProperty("salon_key")
    var salon_key = ""
    @JsonProperty("employee_key")
    var employee_key = ""
    /**
     * PropertyName on both accessors keeps the Firebase key equal to is_beta, matching the Jackson
     * name.
     */
    @JsonProperty("is_beta")
    @get:PropertyName("is_beta")
    @set:PropertyName("is_beta")
    var is_beta = false
    @JsonProperty("author_employee_key")
    var author_employee_key: String? = null
    @JsonProperty("accesses")
    var accesses: HashMap<String, EmployeeAccess>? = null
    @JsonProperty("features")
    var features: HashMap<String, Feature>? = null
    @JsonProperty("no_entries")
    var no_entries: HashMap<String, EmployeeNoEntry>? = null
    @JsonProperty("created_at")
    var created_at:Double = 0.0
    /**
     * Unlike created_at, this is nullable and starts as null.
     */
    @JsonProperty("updated_at")
    var updated_at: Double? = null
}
