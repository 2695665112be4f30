/*
 * Memo record with text, images keyed by string, and creation and update values; its keys tie it
 * to a salon, an employee and an event.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Memo : FireModel() {
    @JsonProperty("created_at") var created_at: Double = 0.0
    /**
     * Null rather than an empty map when no images are supplied.
     */
    @JsonProperty("image_urls") var image_urls: Map<String, ImageUrl>? = null
    @JsonProperty("txt") var txt: String? = null
    @JsonProperty("updated_at") var updated_at: Double = 0.0
    @JsonProperty("uid") var uid: String = ""
    @JsonProperty("salon_key") var salon_key: String = ""
    @JsonProperty("employee_key") var employee_key: String = ""
    @JsonProperty("event_key") var event_key: String = ""
}
