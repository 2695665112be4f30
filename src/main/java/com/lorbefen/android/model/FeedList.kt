/*
 * Wraps the list stored under the feed_list key; it defaults to empty, never null.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The result of onCallAppFeedList.
 */
@Keep
class FeedList {
    @JsonProperty("feed_list") var feed_list: ArrayList<Feed> = ArrayList()
}
