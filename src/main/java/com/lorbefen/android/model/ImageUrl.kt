/*
 * Either URL may be null, and created_at is a nullable Double like the other stored timestamps.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Download URLs of an uploaded image and of its thumbnail.
 */
@Keep
class ImageUrl : FireModel() {
    @JsonProperty("full") var full: String? = null
    @JsonProperty("thumb") var thumb: String? = null
    @JsonProperty("created_at") var created_at: Double? = null
}
