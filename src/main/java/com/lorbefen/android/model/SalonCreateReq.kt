/*
 * Holds the fields sent to create a salon: name, time zone, currency, language and country codes,
 * address and map position, expert keys, off weekdays, open and close intervals, a monthly sales
 * goal, owner details and creation source. Jackson maps each property to the key named in its
 * annotation, and Serializable lets an instance travel through Java serialization.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class SalonCreateReq(
    @JsonProperty("name")
    var name: String = "",
    @JsonProperty("timezone_identifier")
    var timezone_identifier : String = "",
    @JsonProperty("currency_code")
    var currency_code : String = "",
    @JsonProperty("language_code")
    var language_code: String = "",
    @JsonProperty("country_code")
    var country_code : String = "",
    @JsonProperty("address")
    var address : String = "",
    @JsonProperty("address_alter")
    var address_alter : String? = null,
    @JsonProperty("address_detail")
    var address_detail : String? = null,
    @JsonProperty("address_notice")
    var address_notice : String? = null,
    @JsonProperty("latitude")
    var latitude : Double? = null,
    @JsonProperty("longitude")
    var longitude : Double? = null,
    @JsonProperty("google_place_id")
    var google_place_id : String? = null,
    @JsonProperty("expert_keys")
    var expert_keys : ArrayList<String> = arrayListOf(),
    @JsonProperty("off_weekdays")
    var off_weekdays : ArrayList<String> = arrayListOf(),
    @JsonProperty("open_interval")
    var open_interval : Int = 0,
    @JsonProperty("close_interval")
    var close_interval : Int = 0,
    @JsonProperty("monthly_sales_goal")
    var monthly_sales_goal : Int = 0,
    @JsonProperty("owner_name")
    var owner_name : String = "",
    @JsonProperty("owner_phone")
    var owner_phone : String = "",
    @JsonProperty("owner_image_full")
    var owner_image_full: String? = null,
    @JsonProperty("owner_image_thumb")
    var owner_image_thumb : String? = null,
    @JsonProperty("created_via")
    var created_via : String = ""

): Serializable {

}
