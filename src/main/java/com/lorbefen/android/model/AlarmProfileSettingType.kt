/*
 * A Jackson-mapped description of one alarm profile setting type, read by snake_case JSON key.
 * @Keep keeps it intact under code shrinking.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class AlarmProfileSettingType : FireModel() {
    @JsonProperty("index")
    var index: Int = 0

    @JsonProperty("name")
    var name: String = ""

    @JsonProperty("name_txt_id")
    var name_txt_id: String = ""

    /**
     * Starts as a new AuthWebLink, so it is non-null when the key is absent.
     */
    @JsonProperty("auth_web_link")
    var auth_web_link: AuthWebLink = AuthWebLink()

    /**
     * Maps setting item names to flags, and is null when absent.
     */
    @JsonProperty("setting_item_types")
    var setting_item_types: Map<String, Boolean>? = null

    @JsonProperty("profile_type")
    var profile_type: String? = null

    @JsonProperty("alarm_channel_name")
    var alarm_channel_name: String = ""
}
