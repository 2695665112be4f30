package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Pairs an event with its key; "tempEventKey" marks an event not saved yet.
 */
@Keep
class EventPair(
    @JsonProperty("key") var key: String? = "",
    @JsonProperty("event") var event: Event = Event(),
) : Serializable {
}
