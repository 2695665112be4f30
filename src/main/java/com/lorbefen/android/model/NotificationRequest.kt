/*
 * Request payload naming a message, its type, and a target given by type and key; because every
 * constructor parameter has a default, a no-argument constructor also exists.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class NotificationRequest(
        @JsonProperty("created_at")
        var created_at: Double = 0.0,
        @JsonProperty("message")
        var message: String = "",
        @JsonProperty("type")
        var type: String = "",
        @JsonProperty("target_type")
        var target_type: String = "",
        @JsonProperty("target_key")
        var target_key: String = ""

) : FireModel()
