/*
 * Pairs a Log with its key; since every parameter has a default, Jackson also gets a no-argument
 * constructor.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@Keep
class LogPair(
        @JsonProperty("key")
        var key: String = "",
        @JsonProperty("log")
        var log: Log = Log()
) : Serializable
