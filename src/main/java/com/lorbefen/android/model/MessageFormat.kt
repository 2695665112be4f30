/*
 * Message format holding a format string and a language code, plus an optional coupon and
 * attachment settings.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class MessageFormat: FireModel() {

    @JsonProperty("attachment_types") var attachment_types: ArrayList<String>? = null
    @JsonProperty("coupon") var coupon: Coupon? = null
    /**
     * Boxed Booleans keep null apart from false, so an unset flag can be told from a disabled one.
     */
    @JsonProperty("disable_edit_attachment") var disable_edit_attachment: Boolean? = null
    @JsonProperty("multi_target_selectable") var multi_target_selectable: Boolean? = null
    @JsonProperty("format")
    var format: String = ""
    @JsonProperty("language_code")
    var language_code: String = ""
}
