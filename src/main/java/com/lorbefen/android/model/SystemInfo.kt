package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every field defaults to an empty string, so a missing key deserializes to "" rather than null,
 * and readers cannot tell absent from blank.
 */
@Keep
class SystemInfo : FireModel() {
    @JsonProperty("Manufacturer_value")
    var Manufacturer_value = ""
    @JsonProperty("Brand_value")
    var Brand_value = ""
    @JsonProperty("Model_value")
    var Model_value = ""
    @JsonProperty("Board_value")
    var Board_value = ""
    @JsonProperty("Hardware_value")
    var Hardware_value = ""
    @JsonProperty("ScreenResolution_value")
    var ScreenResolution_value = ""
    @JsonProperty("BootLoader_value")
    var BootLoader_value = ""
    @JsonProperty("User_value")
    var User_value = ""
    @JsonProperty("Host_value")
    var Host_value = ""
    @JsonProperty("Version")
    var Version = ""
    @JsonProperty("VersionName")
    var VersionName = ""
    @JsonProperty("API_level")
    var API_level = ""
    @JsonProperty("Build_ID")
    var Build_ID = ""
    @JsonProperty("Build_Time")
    var Build_Time = ""
    /**
     * API_level is kept as a String like the rest, so numeric comparisons need an explicit parse
     * first.
     */
    @JsonProperty("Fingerprint")
    var Fingerprint = ""
}
