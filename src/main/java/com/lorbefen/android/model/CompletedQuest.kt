/*
 * Holds a quest_key, an employee_key and a created_at double, all with defaults so Jackson can
 * construct it before setting fields.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class CompletedQuest(
        @JsonProperty("quest_key") var quest_key: String = "",
        @JsonProperty("employee_key") var employee_key: String = "",
        @JsonProperty("created_at") var created_at: Double = 0.0
) : FireModel() {
}
