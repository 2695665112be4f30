/*
 * Carries a title, URL and button text, each read from the same-named JSON key and left empty when
 * absent.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class AttachmentReceipt : FireModel() {
    @field:JsonProperty("title")
    var title: String = ""

    @field:JsonProperty("url")
    var url: String = ""

    @field:JsonProperty("button")
    var button: String = ""
}
