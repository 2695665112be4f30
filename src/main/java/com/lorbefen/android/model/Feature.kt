/*
 * Both flags default to false and carry PropertyName on their accessors, which keeps the Firebase
 * mapper on the is_enable and is_visible keys; the key itself comes from FireModel.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * A feature flag of EmployeePermission.features; a missing entry counts as disabled and hidden.
 */
@Keep
class Feature : FireModel() {
    @JsonProperty("is_enable") @get:PropertyName("is_enable") @set:PropertyName("is_enable") var is_enable: Boolean = false
    @JsonProperty("is_visible") @get:PropertyName("is_visible") @set:PropertyName("is_visible") var is_visible: Boolean = false
}
