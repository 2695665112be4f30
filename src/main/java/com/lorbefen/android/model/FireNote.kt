/*
 * Both fields default to empty text rather than null, so a note without a drawing has an empty
 * URL.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A customer note: its text and the URL of its drawing.
 */
@Keep
class FireNote : FireModel() {
    @JsonProperty("text") var text: String = ""
    @JsonProperty("drawing_url") var drawing_url: String = ""
}
