/*
 * Holds one optional link string per social network, each null until set and serialized under the
 * lowercase network name.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class SocialLink: FireModel() {
    @JsonProperty("facebook") var facebook: String? = null
    @JsonProperty("instagram") var instagram: String? = null
    @JsonProperty("kakaotalk") var kakaotalk: String? = null
    @JsonProperty("twitter") var twitter: String? = null
    @JsonProperty("youtube") var youtube: String? = null
}
