/*
 * Holds device and build details as strings, each bound by Jackson to a capitalized JSON key such
 * as Manufacturer_value. Every field starts as an empty string, so a key missing from the input
 * leaves an empty value rather than null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class SystemInfo : FireModel() {
    @JsonProperty("Manufacturer_value")
    var manufacturer_value = ""
    @JsonProperty("Brand_value")
    var brand_value = ""
    @JsonProperty("Model_value")
    var model_value = ""
    @JsonProperty("Board_value")
    var board_value = ""
    @JsonProperty("Hardware_value")
    var hardware_value = ""
    @JsonProperty("ScreenResolution_value")
    var screenResolution_value = ""
    @JsonProperty("BootLoader_value")
    var bootLoader_value = ""
    @JsonProperty("User_value")
    var user_value = ""
    @JsonProperty("Host_value")
    var host_value = ""
    @JsonProperty("Version")
    var version = ""
    @JsonProperty("VersionName")
    var versionName = ""
    /**
     * The API level is kept as a string like the other fields, so callers must parse it before
     * comparing levels numerically.
     */
    @JsonProperty("API_level")
    var API_level = ""
    @JsonProperty("Build_ID")
    var build_ID = ""
    @JsonProperty("Build_Time")
    var build_Time = ""
    @JsonProperty("Fingerprint")
    var fingerprint = ""
}
