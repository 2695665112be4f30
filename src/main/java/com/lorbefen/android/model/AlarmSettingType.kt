/*
 * A Jackson-mapped alarm setting type in which every property is nullable and stays null when its
 * key is absent. @Keep keeps it intact under code shrinking.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class AlarmSettingType : FireModel() {
    @JsonProperty("alarm_type")
    var alarm_type: String? = null

    @JsonProperty("index")
    var index: Int? = null

    @JsonProperty("name")
    var name: String? = null

    @JsonProperty("name_txt_id")
    var name_txt_id: String? = null

    @JsonProperty("activity_type")
    var activity_type: String? = null

    @JsonProperty("setting_item_types")
    var setting_item_types: Map<String, Boolean>? = null

    @JsonProperty("auth_web_link")
    var auth_web_link: AuthWebLink? = null

    /**
     * A two-level map: each outer key holds its own map of names to Boolean flags.
     */
    @JsonProperty("target_send_via")
    var target_send_via: HashMap<String, HashMap<String, Boolean>>? = null
}
