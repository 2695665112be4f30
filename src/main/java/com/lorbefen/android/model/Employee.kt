/*
 * Maps a member node with snake_case keys. The two flags carry PropertyName on getter and setter
 * so the Firebase mapper reads and writes is_manager and is_removed under those exact keys; both
 * default to false.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * A salon member, stored at salon_employees/{salon}/{employee}.
 */
@Keep
class Employee : FireModel() {
    @JsonProperty("name") var name: String = ""
    @JsonProperty("image_url") var image_url: ImageUrl? = null
    @JsonProperty("phone") var phone: String? = null
    @JsonProperty("uid") var uid: String? = null
    @JsonProperty("recent_signed_via") var recent_signed_via: String? = null
    @JsonProperty("is_manager") @get:PropertyName("is_manager") @set:PropertyName("is_manager") var is_manager: Boolean = false
    @JsonProperty("is_removed") @get:PropertyName("is_removed") @set:PropertyName("is_removed") var is_removed: Boolean = false
}
