/*
 * Holds a quest's path, name, description, button title and message in a default form, plus
 * optional maps of alternatives for each, all mapped to snake_case keys for Jackson.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Quest : FireModel() {

    @JsonProperty("path")
    var path: String? = null

    //Default.
    @JsonProperty("name")
    var name: String = ""

    @JsonProperty("desc")
    var desc: String = ""

    @JsonProperty("btn_title")
    var btn_title: String = ""

    //Localized
    @JsonProperty("localized_path")
    var localized_path: HashMap<String, String>? = null

    @JsonProperty("localized_name")
    var localized_name: HashMap<String, String>? = null

    @JsonProperty("localized_desc")
    var localized_desc: HashMap<String, String>? = null

    @JsonProperty("localized_btn_title")
    var localized_btn_title: HashMap<String, String>? = null

    @JsonProperty("msg")
    var msg: String? = null

    @JsonProperty("localized_msg")
    var localized_msg: HashMap<String, String>? = null

    @JsonProperty("convention")
    var convention: String = ""
}
