/*
 * Records one license period for a salon: its key, license type, begin and end times as strings,
 * and an imp_uid value.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class SalonLicenseUsage (
    @JsonProperty("salon_key")
    var salon_key : String,
    @JsonProperty("salon_license_type")
    var salon_license_type : String,
    @JsonProperty("begin_at")
    var begin_at : String,
    @JsonProperty("end_at")
    var end_at : String,
    @JsonProperty("imp_uid")
    var imp_uid : String,
) : FireModel(){

}
