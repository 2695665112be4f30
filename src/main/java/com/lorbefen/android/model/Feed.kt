/*
 * Every text and link may be null. priority defaults to 0, so in ascending order an item without
 * one comes before any item with a positive priority.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One news item of onCallAppFeedList; shown in ascending priority. A tap opens auth_web_link when
 * it is set, else web_link.
 */
@Keep
class Feed : FireModel() {
    @JsonProperty("title") var title: String? = null
    @JsonProperty("desc") var desc: String? = null
    @JsonProperty("cover_img_url") var cover_img_url: ImageUrl? = null
    @JsonProperty("auth_web_link") var auth_web_link: AuthWebLink? = null
    @JsonProperty("web_link") var web_link: WebLink? = null
    @JsonProperty("priority") var priority: Int = 0
}
