/*
 * Each property carries the stored key both as its JsonProperty name for Jackson and as its own
 * snake_case name for the Firebase mapper. Only name is non-null, defaulting to empty. The fund
 * and time fields are nullable Doubles, so a missing value stays null rather than 0.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * A salon customer, stored at salon_customers/{salon}/{customer}. Removal is soft: is_removed.
 */
@Keep
class Customer : FireModel() {
    @JsonProperty("name") var name: String = ""
    @JsonProperty("display_name") var display_name: String? = null
    @JsonProperty("phone") var phone: String? = null
    @JsonProperty("national_phone") var national_phone: String? = null
    @JsonProperty("email") var email: String? = null
    @JsonProperty("image_url") var image_url: ImageUrl? = null
    @JsonProperty("uid") var uid: String? = null
    @JsonProperty("salon_key") var salon_key: String? = null
    @JsonProperty("about") var about: String? = null
    @JsonProperty("fund") var fund: Double? = null
    @JsonProperty("created_at") var created_at: Double? = null
    @JsonProperty("recent_signed_at") var recent_signed_at: Double? = null
    /**
     * PropertyName on both accessors keeps the Firebase mapper on the is_removed key instead of a
     * name derived from the accessor names. False, the default, means the customer is not removed.
     */
    @JsonProperty("is_removed") @get:PropertyName("is_removed") @set:PropertyName("is_removed") var is_removed: Boolean = false
}
