/*
 * Holds an employee's booking-related settings within a salon, such as timeslot interval, notice,
 * contact numbers, social link, visibility flags, booking period and cancel info.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

// 직원 설정
@Keep
class EmployeeSetting : FireModel() {
    @JsonProperty("salon_key")
    var salon_key: String = ""
    @JsonProperty("employee_key")
    var employee_key = ""
    /**
     * Null by default, so callers must handle the absent case rather than expect a number.
     */
    @JsonProperty("timeslot_interval")
    var timeslot_interval: Int? = null
    @JsonProperty("notice")
    var notice: String? = null
    @JsonProperty("salon_phone")
    var salon_phone: String? = null // 샐롱 공용 로컬폰 번호
    @JsonProperty("salon_national_phone")
    var salon_national_phone: String? = null // 샐롱 공용 국제폰 번호
    @JsonProperty("employee_phone")
    var employee_phone: String? = null // 직원 개인 로컬폰 번호
    @JsonProperty("employee_national_phone")
    var employee_national_phone: String? = null // 직원 개인 국제폰 번호
    @JsonProperty("social_link")
    var social_link: SocialLink? = null
    @JsonProperty("hidden_price")
    var hidden_price: Boolean? = null
    @JsonProperty("visible_team")
    var visible_team: Boolean? = null
    @JsonProperty("allow_multiple_booking")
    var allow_multiple_booking: Boolean? = null
    /**
     * booking_period and customer_event_cancel_info are non-null and start as fresh objects,
     * unlike the nullable fields above.
     */
    @JsonProperty("booking_period")
    var booking_period = BookingPeriod()
    @JsonProperty("customer_event_cancel_info")
    var customer_event_cancel_info = CustomerEventCancelInfo()
    /**
     * Carries no JsonProperty; PropertyName pins only the Firebase key, and the flag defaults to
     * false.
     */
    @get:PropertyName("is_enable_booking")
    @set:PropertyName("is_enable_booking")
    var is_enable_booking : Boolean = false
}
