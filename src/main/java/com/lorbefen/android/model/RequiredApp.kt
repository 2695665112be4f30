/*
 * Names an app required on a given platform, mapped to snake_case keys; optimized_version may be
 * absent and then stays null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep

import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class RequiredApp : FireModel() {

    @JsonProperty("platform")
    var platform: String = ""

    @JsonProperty("app_name")
    var app_name: String = ""

    @JsonProperty("optimized_version")
    var optimized_version: String? = null
}
