/*
 * Records a salon's license state as a mutable record. It holds the active and suspended license
 * types, when the base purchase was made, when the license ends, and whether auto purchase is
 * cancelled, each bound to a snake_case JSON key.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class SalonActivation: FireModel() {
    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("salon_owner_uid")
    var salon_owner_uid: String = ""

    /**
     * Both license types start as new default instances, so neither is ever null.
     */
    @JsonProperty("salone_license_type")
    var salone_license_type: SalonLicenseType = SalonLicenseType()

    @JsonProperty("suspend_license_type")
    var suspend_license_type: SalonLicenseType = SalonLicenseType()

    @JsonProperty("base_purchased_at")
    var base_purchased_at: Double = 0.0

    // 免許の有効期限が切れる日時
    @JsonProperty("license_end_at")
    var license_end_at: Double = 0.0

    @get:PropertyName("is_cancel_auto_purchase")
    @set:PropertyName("is_cancel_auto_purchase")
    var is_cancel_auto_purchase: Boolean = false

    @JsonProperty("update_at")
    var update_at: Double = 0.0
}
