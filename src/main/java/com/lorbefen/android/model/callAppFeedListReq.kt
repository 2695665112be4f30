/*
 * Request body of three strings: salon key, device language code and OS type. Each stays empty
 * until the caller sets it.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class callAppFeedListReq : Serializable {
    @JsonProperty("salon_key")
    var salon_key: String = ""

    @JsonProperty("device_language_code")
    var device_language_code: String = ""

    @JsonProperty("os_type")
    var os_type: String = ""
}
