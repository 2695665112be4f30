/*
 * Describes a salon's subscription for display: who pays, which employees it covers, the current
 * and next license, billing times and status. Timestamps are Double values, and the next_license_*
 * fields mirror the current license fields.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class SubscribeAccountDisplay : FireModel() {
    @JsonProperty("account_key") var account_key: String = ""
    @JsonProperty("salon_key") var salon_key: String = "" //매장 키
    @JsonProperty("payer") var payer: Payer = Payer() //지불자 정보
    /**
     * Defaults to one placeholder entry mapped to false rather than to an empty map, so check for
     * a true value, not the map's size.
     */
    @JsonProperty("applied_employee_keys") var applied_employee_keys: HashMap<String, Boolean> = hashMapOf("" to false) //적용되어있는 직원키{key : true}
    @JsonProperty("license_name_local_txt") var license_name_local_txt: LocalTxt = LocalTxt()
    @JsonProperty("license_product_key") var license_product_key: String = ""
    @JsonProperty("license_type") var license_type: String = "" //라이센스 타입 (s1, b1...)
    @JsonProperty("license_version") var license_version: String = ""
    @JsonProperty("begin_at") var begin_at: Double = 0.00 //시작시간 millis
    @JsonProperty("next_billing_at") var next_billing_at: Double = 0.00 //다음 청구 millis or 0.0
    /**
     * Zero in begin_at, next_billing_at and end_at is the default when no time is stored.
     */
    @JsonProperty("end_at") var end_at: Double = 0.00
    @JsonProperty("next_license_version") var next_license_version: String = ""
    @JsonProperty("next_license_product_key") var next_license_product_key: String = ""
    @JsonProperty("employee_seat_count") var employee_seat_count: Int = 0
    @JsonProperty("created_at") var created_at: Double = 0.00
    @JsonProperty("updated_at") var updated_at: Double = 0.00
    /**
     * A free string with no check here, so any value outside the listed ones passes through.
     */
    @JsonProperty("status") var status: String = "" // pending | active | inactive | blocked | ban && request_to_stop | request_to_resume
    @get:PropertyName("is_cancel_auto_billing") @set:PropertyName("is_cancel_auto_billing") @JsonProperty("is_cancel_auto_billing") var is_cancel_auto_billing: Boolean = false // status=pending && 빌키등록안함 || false && end_at>0.0
    @JsonProperty("next_license_name_local_txt") var next_license_name_local_txt: LocalTxt = LocalTxt()
    @JsonProperty("next_license_type") var next_license_type: String = ""
}
