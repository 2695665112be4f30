/*
 * Holds a salon's settings, from weekly work hours and the sales goal to reserve fund rates and
 * feature switches. Jackson names most fields, while the boolean flags use Firebase property
 * names.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class SalonSetting: FireModel() {
    @JsonProperty("workhours")            var workhours: MutableMap<String, Workhour> = HashMap() //{"월화수목금토일1234567": {start_hour: 0, start_minute: 0, end_hour: 23, end_minute: 59, use_break: false, start_break_hour: 0, start_break_minute: 0, end_break_hour: 23, end_break_minute:59}, ...}
    @JsonProperty("monthly_sales_goal")   var monthly_sales_goal: Double = 0.0
    @JsonProperty("common_service_duration") var common_service_duration: Int = 0
    @JsonProperty("monthly_sales_goal_author_employee_key") var monthly_sales_goal_author_employee_key: String = ""
    @JsonProperty("updated_at") var updated_at: Double = 0.0
    /**
     * Keys are Strings, so a numeric threshold must be turned into the same text to look up its
     * rate.
     */
    @JsonProperty("reserve_fund_rates") var reserve_fund_rates: Map<String, Double> = HashMap() //{"10000": 0.1, "20000": 0.2, "30000": 0.3, "40000": 0.4, "50000": 0.5}
    @JsonProperty("customer_name_render_type") var customer_name_render_type: String? = null
    /**
     * The getter and setter both name the database key, so reads and writes use the same
     * is_-prefixed name. These flags carry no JsonProperty.
     */
    @get:PropertyName("is_reserve_fund_with_paid") @set:PropertyName("is_reserve_fund_with_paid") var is_reserve_fund_with_paid: Boolean = false
    @get:PropertyName("is_enable_use_fund") @set:PropertyName("is_enable_use_fund") var is_enable_use_fund: Boolean = false
    @get:PropertyName("is_enable_use_tip") @set:PropertyName("is_enable_use_tip") var is_enable_use_tip: Boolean = false
    /**
     * Nullable and null by default, so a missing value stays apart from an explicit false.
     */
    @get:PropertyName("is_enable_ticket") @set:PropertyName("is_enable_ticket") var is_enable_ticket: Boolean? = null
    @get:PropertyName("is_enable_prepaid") @set:PropertyName("is_enable_prepaid") var is_enable_prepaid: Boolean? = null
}
