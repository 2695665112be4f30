/*
 * Describes a salon's profile, locale, location, settings and owner as a mutable record whose
 * fields Jackson binds to the snake_case keys in @JsonProperty. Most fields default to empty
 * strings or 0.0, and the optional location details stay null. The setting and experts fields
 * always start with a value.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

@Keep
class Salon: FireModel() {

    @JsonProperty("owner_uid")
    var owner_uid: String = ""

    @JsonProperty("created_at")
    var created_at: Double = 0.0

    @JsonProperty("created_via")
    var created_via: String = ""

    /**
     * Annotating the getter and setter instead of the field pins the key to is_removed for both
     * Firebase PropertyName and Jackson.
     */
    @get:PropertyName("is_removed")
    @set:PropertyName("is_removed")
    @get:JsonProperty("is_removed")
    @set:JsonProperty("is_removed")
    var is_removed: Boolean = false


    @JsonProperty("country_code")
    var country_code: String = ""

    @JsonProperty("language_code")
    var language_code: String = ""

    @JsonProperty("currency_code")
    var currency_code: String = ""

    @JsonProperty("timezone_identifier")
    var timezone_identifier: String = ""


    @JsonProperty("address")
    var address: String = ""

    @JsonProperty("address_detail")
    var address_detail: String? = null

    // 存在しない場所や場所が不明瞭な場合の補足情報
    @JsonProperty("address_notice")
    var address_notice: String? = null


    @JsonProperty("latitude")
    var latitude: Double? = null

    @JsonProperty("longitude")
    var longitude: Double? = null

    @JsonProperty("google_place_id")
    var google_place_id: String? = null


    @JsonProperty("name")
    var name: String = ""


    @JsonProperty("owner_employee_key")
    var owner_employee_key: String = ""

    @JsonProperty("setting")
    var setting: SalonSetting = SalonSetting()


    @JsonProperty("born_type")
    var born_type: String = ""


    /**
     * Starts with one default Expert under an empty-string key rather than as an empty map, until
     * a read replaces the map.
     */
    @JsonProperty("experts")
    var experts: HashMap<String, Expert> = hashMapOf("" to Expert())


    @JsonProperty("completed_quests")
    var completed_quests: HashMap<String, CompletedQuest>? = null

    @JsonProperty("max_employee_count")
    var max_employee_count: Int = 1

}
